/*
 * Shows the question groups of one survey in a list and opens the question screen for a tapped
 * group. onCreateView resolves the company, survey and answer header from ids held in saved state
 * or in the fragment arguments. getGroups then loads the groups and prepares the adapter before
 * the list is wired up. onSaveInstanceState writes the same three keys back, so a recreated
 * fragment rebuilds the same state.
 */
package ole.cr.tobecheck.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.QuestionGroup;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.ui.activity.QuestionActivity;
import ole.cr.tobecheck.ui.activity.QuestionGroupActivity;
import ole.cr.tobecheck.ui.adapter.QuestionGroupAdapter;
import ole.cr.tobecheck.utils.Utils;

public class QuestionGroupFragment extends Fragment {

    @Bind(R.id.listView)
    ListView listView;

    private AnswerHeader answerHeader;
    private Survey survey;
    private Company company;
    private List<QuestionGroup> groups;
    private QuestionGroupAdapter questionGroupAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        ButterKnife.bind(this, rootView);

        // Saved state takes precedence over the arguments; both bundles use the same
        // QuestionGroupActivity keys.
        if (savedInstanceState != null) {
            company = Company.getCompany(savedInstanceState.getInt(QuestionGroupActivity.COMPANY_ID));
            // The survey lookup needs the company, so the company must be resolved first.
            survey = Survey.getSurvey(savedInstanceState.getInt(QuestionGroupActivity.SURVEY_ID), company);
            answerHeader = AnswerHeader.getAnswerHeader(savedInstanceState.getString(QuestionGroupActivity.ANSWER_HEADER_CODE));
        } else {
            Bundle bundle = getArguments();
            company = Company.getCompany(bundle.getInt(QuestionGroupActivity.COMPANY_ID));
            survey = Survey.getSurvey(bundle.getInt(QuestionGroupActivity.SURVEY_ID), company);
            answerHeader = AnswerHeader.getAnswerHeader(bundle.getString(QuestionGroupActivity.ANSWER_HEADER_CODE));
        }

        // Must run before setAdapter, since on first creation it is what builds
        // questionGroupAdapter.
        getGroups();

        listView.setAdapter(questionGroupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                QuestionGroup questionGroup = groups.get(position);
                // Only groups with at least one question open the question screen; a group with
                // zero questions shows a toast instead.
                if (questionGroup.questions().size() >= 1) {
                    Intent intent = new Intent(getActivity(), QuestionActivity.class);

                    // The survey, company and group ids and the header code go to QuestionActivity
                    // under QuestionFragment's keys.
                    intent.putExtra(QuestionFragment.SURVEY_ID, survey.surveyId);
                    intent.putExtra(QuestionFragment.COMPANY_ID, company.companyId);
                    intent.putExtra(QuestionFragment.QUESTION_GROUP_ID, groups.get(position).groupId);
                    intent.putExtra(QuestionFragment.ANSWER_HEADER_CODE, answerHeader.code);
                    startActivity(intent);

                } else {
                    Utils.showToast(getActivity(), R.string.no_questions_error);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only ids and the header code, which onCreateView turns back into objects on
        // recreation.
        outState.putInt(QuestionGroupActivity.SURVEY_ID, survey.surveyId);
        outState.putInt(QuestionGroupActivity.COMPANY_ID, company.companyId);
        outState.putString(QuestionGroupActivity.ANSWER_HEADER_CODE, answerHeader.code);

        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads the groups for the current survey; later calls hand the new list to the existing
     * adapter instead of creating another one.
     */
    public void getGroups() {
        groups = QuestionGroup.getAllQuestionGroups(survey);

        if (questionGroupAdapter == null) {
            questionGroupAdapter = new QuestionGroupAdapter(getActivity(), groups);
        } else {
            questionGroupAdapter.setObjectList(groups);
        }
    }

    private void closeMe() {
        getActivity().finish();
    }
}
