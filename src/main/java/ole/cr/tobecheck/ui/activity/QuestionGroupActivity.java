/*
 * Shows the question groups of one survey in a QuestionGroupFragment. The company, survey and
 * answer header are read from the saved state when the activity is recreated, and otherwise from
 * the intent. Their ids and code become the fragment's arguments. onSaveInstanceState writes the
 * same three values back so that the next create can resolve them again.
 */
package ole.cr.tobecheck.ui.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.ui.fragment.QuestionGroupFragment;

public class QuestionGroupActivity extends AppCompatActivity {

    /**
     * These keys name the intent extras, the saved-state entries and the fragment arguments alike,
     * so callers must put the extras under exactly these strings.
     */
    public static String SURVEY_ID = "surveyId";
    public static String COMPANY_ID = "companyId";
    public static String ANSWER_HEADER_CODE = "answerHeaderCode";

    private QuestionGroupFragment questionGroupFragment;
    private Survey survey;
    private Company company;
    private AnswerHeader answerHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The company is resolved first because the survey lookup takes it.
        if(savedInstanceState != null) {
            company = Company.getCompany(savedInstanceState.getInt(COMPANY_ID));
            survey  = Survey.getSurvey(savedInstanceState.getInt(SURVEY_ID), company);
            answerHeader = AnswerHeader.getAnswerHeader(savedInstanceState.getString(ANSWER_HEADER_CODE));
        }else{
            company = Company.getCompany(getIntent().getIntExtra(COMPANY_ID, 0));
            survey  = Survey.getSurvey(getIntent().getIntExtra(SURVEY_ID, 0), company);
            answerHeader = AnswerHeader.getAnswerHeader(getIntent().getStringExtra(ANSWER_HEADER_CODE));
        }

        // A fresh fragment replaces whatever sits in R.id.list on each create, so its arguments
        // must be rebuilt from the resolved fields every time.
        questionGroupFragment = new QuestionGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SURVEY_ID, survey.surveyId);
        bundle.putInt(COMPANY_ID, company.companyId);
        bundle.putString(ANSWER_HEADER_CODE, answerHeader.code);

        questionGroupFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.list, questionGroupFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt(SURVEY_ID, survey.surveyId);
        outState.putInt(COMPANY_ID, company.companyId);
        outState.putString(ANSWER_HEADER_CODE, answerHeader.code);

        super.onSaveInstanceState(outState);
    }
}
