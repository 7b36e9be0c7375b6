/*
 * Lists all surveys and, when one is tapped, starts a new answer session for it at the current
 * point of sale. The distributor and POS are restored from saved state or read from the fragment
 * arguments, and getSurveys loads the surveys and sets up the adapter. Each tap creates an
 * AnswerHeader, then hands its code with the survey and company ids to QuestionGroupActivity.
 */
package ole.cr.tobecheck.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.ui.activity.QuestionGroupActivity;
import ole.cr.tobecheck.ui.activity.SurveysActivity;
import ole.cr.tobecheck.ui.adapter.SurveyAdapter;

public class SurveysFragment extends Fragment {

    @Bind(R.id.listView)
    ListView listView;

    private List<Survey> surveys;
    private SurveyAdapter surveyAdapter;
    private POS pos;
    private Distributor distributor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        ButterKnife.bind(this, rootView);

        // Saved state wins over arguments; the POS lookup needs the distributor, so the
        // distributor is resolved first.
        if (savedInstanceState != null) {
            distributor = Distributor.getDistributor(savedInstanceState.getInt(SurveysActivity.DISTRIBUTOR_ID));
            pos = POS.getPOS(savedInstanceState.getInt(SurveysActivity.POS_ID), distributor);
        } else {
            Bundle bundle = getArguments();
            distributor = Distributor.getDistributor(bundle.getInt(SurveysActivity.DISTRIBUTOR_ID));
            pos = POS.getPOS(bundle.getInt(SurveysActivity.POS_ID), distributor);
        }

        // Called before setAdapter because it creates surveyAdapter on the first run.
        getSurveys();

        listView.setAdapter(surveyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date date = new Date();
                String deviceIdentifier = getResources().getString(R.string.deviceIdentifier);
                // Stays empty when the package lookup fails, so the header is still created
                // without a version name.
                String versionNumber = "";
                try {
                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    versionNumber = pInfo.versionName;

                } catch (PackageManager.NameNotFoundException e) {
                }
                // Each tap creates a fresh header for the current user, this POS, the tapped
                // survey and the tap time.
                AnswerHeader answerHeader = AnswerHeader.newAnswerHeader(User.getCurrentUser(), pos, surveys.get(position), date, deviceIdentifier, versionNumber);

                Intent intent = new Intent(getActivity(), QuestionGroupActivity.class);

                intent.putExtra(QuestionGroupActivity.SURVEY_ID, surveys.get(position).surveyId);
                // The company id comes from the tapped survey's own company, not from any field of
                // this fragment.
                intent.putExtra(QuestionGroupActivity.COMPANY_ID, surveys.get(position).company.companyId);
                // Only the header code is passed; the next screen looks the header up again by
                // this code.
                intent.putExtra(QuestionGroupActivity.ANSWER_HEADER_CODE, answerHeader.code);

                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the ids read back in onCreateView; the survey list itself is reloaded, not saved.
        outState.putInt(SurveysActivity.POS_ID, pos.posId);
        outState.putInt(SurveysActivity.DISTRIBUTOR_ID, distributor.distributorId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Loads every survey, without filtering by POS or distributor, and reuses the adapter if one
     * already exists.
     */
    public void getSurveys() {
        surveys = Survey.getAllSurveys();

        if (surveyAdapter == null) {
            surveyAdapter = new SurveyAdapter(getActivity(), surveys);
        } else {
            surveyAdapter.setObjectList(surveys);
        }
    }
}
