package ole.cr.tobecheck.api.model;

import java.util.List;

import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.Survey;

public class QuestionResponse {
    private Integer id;
    private String text;
    private Integer groupId;
    private Integer questionTypeId;
    private Integer surveyId;
    private Integer companyId;
    private String pictureUrl;
    private String description;
    private List<OptionResponse> options;

    public List<OptionResponse> getOptions() {
        return options;
    }

    public Question toQuestion() {
        return Question.newQuestion(id, text, groupId, questionTypeId, Survey.getSurvey(surveyId, Company.getCompany(companyId)), pictureUrl, description);
    }
}
