/*
 * Hosts one QuestionFragment that walks through a survey's questions for a company and an answer
 * header, and keeps the fragment's position so it survives recreation. onCreate resolves the
 * company, survey and answer header from the saved state or from the launching intent. It then
 * builds a fresh fragment whose arguments are their ids plus the current index, group and
 * question. The fragment reports each move through the three callbacks, which update the fields
 * that onSaveInstanceState writes back under the same keys. Menu actions are forwarded to the
 * fragment, and the back button is swallowed.
 */
package ole.cr.tobecheck.ui.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Question;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.ui.fragment.QuestionFragment;

public class QuestionActivity extends AppCompatActivity implements QuestionFragment.QuestionFragmentInterface {

    /**
     * Last question and group reported by the fragment; both stay null on a fresh start, which is
     * passed on as -1.
     */
    private Question question;
    private QuestionGroup questionGroup;
    private QuestionFragment questionFragment;

    private Survey survey;
    /**
     * Index reported by currentQuestionIndexChanged; it starts at 0 for a new run.
     */
    private Integer currentQuestionIndex;
    private Company company;
    private AnswerHeader answerHeader;
    private Boolean isPendingSurvey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_questions);
        ButterKnife.bind(this);

        // Lookups run in dependency order: the survey needs the company, the group needs the
        // survey, and the question needs both the group and the survey.
        if(savedInstanceState != null) {
            company = Company.getCompany(savedInstanceState.getInt(QuestionFragment.COMPANY_ID));
            survey = Survey.getSurvey(savedInstanceState.getInt(QuestionFragment.SURVEY_ID), company);
            answerHeader = AnswerHeader.getAnswerHeader(savedInstanceState.getString(QuestionFragment.ANSWER_HEADER_CODE));
            currentQuestionIndex = savedInstanceState.getInt(QuestionFragment.CURRENT_INDEX);
            questionGroup = QuestionGroup.getQuestionGroup(savedInstanceState.getInt(QuestionFragment.QUESTION_GROUP_ID), survey);
            question = Question.getQuestion(savedInstanceState.getInt(QuestionFragment.QUESTION_ID), questionGroup, survey);
            isPendingSurvey = savedInstanceState.getBoolean(QuestionFragment.IS_PENDING_SURVEY);
        }else{
            // Missing int extras fall back to 0 and a missing flag to false; a missing answer
            // header code reaches the lookup as null.
            company = Company.getCompany(getIntent().getIntExtra(QuestionFragment.COMPANY_ID, 0));
            survey = Survey.getSurvey(getIntent().getIntExtra(QuestionFragment.SURVEY_ID, 0), company);
            answerHeader = AnswerHeader.getAnswerHeader(getIntent().getStringExtra(QuestionFragment.ANSWER_HEADER_CODE));
            isPendingSurvey = getIntent().getBooleanExtra(QuestionFragment.IS_PENDING_SURVEY, false);
            currentQuestionIndex = 0;
        }

        // A new fragment is made on every create, including after rotation, and replace swaps out
        // any fragment the manager restored, so the fragment's position comes only from these
        // arguments. For example, when restored with index 4, group 7 and question 12, the new
        // fragment receives CURRENT_INDEX 4, QUESTION_GROUP_ID 7 and QUESTION_ID 12.
        questionFragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(QuestionFragment.COMPANY_ID, company.companyId);
        bundle.putInt(QuestionFragment.SURVEY_ID, survey.surveyId);
        bundle.putString(QuestionFragment.ANSWER_HEADER_CODE, answerHeader.code);
        bundle.putBoolean(QuestionFragment.IS_PENDING_SURVEY, isPendingSurvey);

        if(question != null)
            bundle.putInt(QuestionFragment.QUESTION_ID, question.questionId);
        else
            bundle.putInt(QuestionFragment.QUESTION_ID, -1);

        if(questionGroup != null)
            bundle.putInt(QuestionFragment.QUESTION_GROUP_ID, questionGroup.groupId);
        else
            bundle.putInt(QuestionFragment.QUESTION_GROUP_ID, -1);

        bundle.putInt(QuestionFragment.CURRENT_INDEX, currentQuestionIndex);

        questionFragment.setArguments(bundle);
        // The callback is set directly on the instance, not through the arguments, so it is
        // attached only to fragments created here.
        questionFragment.setQuestionFragmentInterface(this);

        FragmentManager fragmentManager = getFragmentManager();

        fragmentManager.beginTransaction().replace(R.id.question_list, questionFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Camera, comment and cancel are handed to the fragment; every item, handled or not, still
        // goes on to the superclass.
        switch (item.getItemId()) {
            case R.id.action_camera:
                questionFragment.takePicture();
                break;

            case R.id.action_comment:
                questionFragment.addComment();
                break;

            case R.id.action_cancel:
                questionFragment.cancelSurvey();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty, so the back button has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt(QuestionFragment.COMPANY_ID, company.companyId);
        outState.putInt(QuestionFragment.SURVEY_ID, survey.surveyId);
        outState.putString(QuestionFragment.ANSWER_HEADER_CODE, answerHeader.code);
        outState.putInt(QuestionFragment.CURRENT_INDEX, currentQuestionIndex);
        // -1 before the fragment has reported a group and a question, as onCreate writes it.
        outState.putInt(QuestionFragment.QUESTION_GROUP_ID, questionGroup != null ? questionGroup.groupId : -1);
        outState.putInt(QuestionFragment.QUESTION_ID, question != null ? question.questionId : -1);
        outState.putBoolean(QuestionFragment.IS_PENDING_SURVEY, isPendingSurvey);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void currentQuestionIndexChanged(Integer index) {
        currentQuestionIndex = index;
    }

    @Override
    public void questionGroupChanged(Integer groupId) {
        questionGroup = QuestionGroup.getQuestionGroup(groupId, survey);
    }

    @Override
    public void questionChanged(Integer questionId) {
        // The question is resolved against the group last stored by questionGroupChanged, so a new
        // group should be reported before a question from it.
        question = Question.getQuestion(questionId, questionGroup, survey);
    }
}
