package ole.cr.tobecheck.api.model;

import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;

public class QuestionGroupResponse {
    private Integer id;
    private String name;
    private Integer surveyId;
    private Integer companyId;

    public QuestionGroup toQuestionGroup() {
        return QuestionGroup.newQuestionGroup(id, name, Survey.getSurvey(surveyId, Company.getCompany(companyId)));
    }
}
