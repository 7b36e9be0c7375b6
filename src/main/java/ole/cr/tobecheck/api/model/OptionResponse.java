package ole.cr.tobecheck.api.model;

import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Option;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;

public class OptionResponse {
    private Integer id;
    private String label;
    private Integer value;
    private Integer questionId;
    private Integer groupId;
    private Integer surveyId;
    private Integer companyId;

    /**
     * The question must be stored first; it is looked up by its id, group and survey.
     */
    public Option toOption() {
        Survey survey = Survey.getSurvey(surveyId, Company.getCompany(companyId));
        return Option.newOption(Question.getQuestion(questionId, QuestionGroup.getQuestionGroup(groupId, survey), survey), id, label, value);
    }
}
