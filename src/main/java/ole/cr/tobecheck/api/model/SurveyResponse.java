package ole.cr.tobecheck.api.model;

import java.util.Date;
import java.util.List;

import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Survey;

public class SurveyResponse {
    private Integer id;
    private String name;
    private Date creationDate;
    private String purpose;
    private Integer companyId;
    private List<QuestionGroupResponse> questionGroups;

    public List<QuestionGroupResponse> getQuestionGroups() {
        return questionGroups;
    }

    public Survey toSurvey() {
        return Survey.newSurvey(id, name, creationDate, purpose, Company.getCompany(companyId));
    }
}
