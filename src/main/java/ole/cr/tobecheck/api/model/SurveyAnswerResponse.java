/*
 * Describes one survey session as the service returns it from startSurvey and
 * getPOSLastAnswerHeader. It records who opened the session and for which company, distributor,
 * point of sale and survey, along with its sessionId and starting date. toAnswerHeader turns it
 * into a local AnswerHeader by resolving those ids against local records. The company, survey,
 * distributor and POS must therefore already be stored locally, or the conversion yields null.
 */
package ole.cr.tobecheck.api.model;

import java.util.Date;

import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;

public class SurveyAnswerResponse {
    private String sessionStatus;
    private Integer userId;
    private Integer distributorId;
    private Integer companyId;
    private Integer surveyId;
    private Integer pointOfSaleId;
    private String sessionId;
    private SurveyResponse survey;
    /**
     * Parsed by Gson with the date pattern RestClient sets.
     */
    private Date startingDate;
    private CompanyResponse company;

    public SurveyAnswerResponse(String sessionStatus, Integer userId, Integer distributorId, Integer companyId, Integer surveyId, Integer pointOfSaleId, String sessionId, SurveyResponse survey, Date startingDate, CompanyResponse company) {
        this.sessionStatus = sessionStatus;
        this.userId = userId;
        this.distributorId = distributorId;
        this.companyId = companyId;
        this.surveyId = surveyId;
        this.pointOfSaleId = pointOfSaleId;
        this.sessionId = sessionId;
        this.survey = survey;
        this.startingDate = startingDate;
        this.company = company;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(Integer distributorId) {
        this.distributorId = distributorId;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public Integer getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Integer surveyId) {
        this.surveyId = surveyId;
    }

    public Integer getPointOfSaleId() {
        return pointOfSaleId;
    }

    public void setPointOfSaleId(Integer pointOfSaleId) {
        this.pointOfSaleId = pointOfSaleId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SurveyResponse getSurvey() {
        return survey;
    }

    public void setSurvey(SurveyResponse survey) {
        this.survey = survey;
    }


    public Date getStartingDate() {
        return startingDate;
    }

    public void setStartingDate(Date startingDate) {
        this.startingDate = startingDate;
    }

    public CompanyResponse getCompany() {
        return company;
    }

    public void setCompany(CompanyResponse company) {
        this.company = company;
    }

    /**
     * Looks up the company by companyId, then the survey within that company, then the distributor
     * by distributorId, then the POS within that distributor. If the POS, distributor or survey
     * lookup finds nothing, it returns null instead of a header; the company lookup result is not
     * checked on its own. Only the ids and startingDate are read here; the nested survey, company
     * and sessionStatus are not.
     */
    public AnswerHeader toAnswerHeader() {
        Survey theSurvey = Survey.getSurvey(surveyId, Company.getCompany(companyId));
        Distributor distributor = Distributor.getDistributor(distributorId);
        POS pos = POS.getPOS(pointOfSaleId, distributor);
        // The header belongs to the current user, keeps the server's sessionId and startingDate,
        // and gets the fixed values shown for its other fields.
        return pos != null && distributor != null && theSurvey != null ? AnswerHeader.newAnswerHeader(User.getCurrentUser(), pos, theSurvey, startingDate, sessionId, "", "YES", "C", "") : null;
    }
}
