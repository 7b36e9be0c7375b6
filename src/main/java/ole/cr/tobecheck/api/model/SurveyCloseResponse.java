/*
 * Carries the session record the service sends back from closeSurvey: the same session ids as
 * SurveyAnswerResponse plus an ending date. It has no conversion method and is read only through
 * its getters. Gson fills its fields by name and parses both dates with the pattern set in
 * RestClient.
 */
package ole.cr.tobecheck.api.model;

import java.util.Date;

public class SurveyCloseResponse {
    private String sessionStatus;
    private Integer userId;
    private Integer distributorId;
    private Integer companyId;
    private Integer surveyId;
    private Integer pointOfSaleId;
    private String sessionId;
    private Date startingDate;
    /**
     * endingDate is the only field SurveyAnswerResponse lacks; no survey or company object is
     * nested here, only their ids.
     */
    private Date endingDate;

    /**
     * Gson does not call this constructor when parsing. The class has no no-argument constructor,
     * so Gson allocates the object and sets the fields directly, and any logic added here would
     * not run for parsed responses.
     */
    public SurveyCloseResponse(String sessionStatus, Integer userId, Integer distributorId, Integer companyId, Integer surveyId, Integer pointOfSaleId, String sessionId, Date startingDate, Date endingDate) {
        this.sessionStatus = sessionStatus;
        this.userId = userId;
        this.distributorId = distributorId;
        this.companyId = companyId;
        this.surveyId = surveyId;
        this.pointOfSaleId = pointOfSaleId;
        this.sessionId = sessionId;
        this.startingDate = startingDate;
        this.endingDate = endingDate;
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

    public Date getStartingDate() {
        return startingDate;
    }

    public void setStartingDate(Date startingDate) {
        this.startingDate = startingDate;
    }

    public Date getEndingDate() {
        return endingDate;
    }

    public void setEndingDate(Date endingDate) {
        this.endingDate = endingDate;
    }
}
