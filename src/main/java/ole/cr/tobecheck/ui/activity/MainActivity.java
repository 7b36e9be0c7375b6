package ole.cr.tobecheck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.AnswerHeader;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.job.DownloadDataJob;
import ole.cr.tobecheck.ui.fragment.DistributorsFragment;
import ole.cr.tobecheck.ui.fragment.MainFragment;
import ole.cr.tobecheck.ui.fragment.QuestionFragment;
import ole.cr.tobecheck.utils.Utils;

/**
 * Hosts MainFragment and refreshes it when DownloadDataJob reports new data. A survey left open
 * and never finished is opened again when this screen starts.
 */
public class MainActivity extends AppCompatActivity {

    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainFragment = new MainFragment();
        getFragmentManager().beginTransaction().replace(R.id.list, mainFragment).commit();

        if (savedInstanceState == null) {
            openPendingSurvey();
        }
    }

    private void openPendingSurvey() {
        List<AnswerHeader> headers = AnswerHeader.getOpenHeaders();
        if (headers != null) {
            for (AnswerHeader header : headers) {
                if (header.endDate == null) {
                    Intent intent = new Intent(this, QuestionActivity.class);
                    intent.putExtra(QuestionFragment.SURVEY_ID, header.survey.surveyId);
                    intent.putExtra(QuestionFragment.COMPANY_ID, header.survey.company.companyId);
                    intent.putExtra(QuestionFragment.ANSWER_HEADER_CODE, header.code);
                    intent.putExtra(QuestionFragment.IS_PENDING_SURVEY, true);
                    startActivity(intent);
                    return;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(DownloadDataJob.POSDownloadedEvent event) {
        mainFragment.refreshView();
    }

    public void onEventMainThread(DownloadDataJob.DataDownloadedEvent event) {
        mainFragment.refreshView();
    }

    public void onEventMainThread(DownloadDataJob.ErrorEvent event) {
        Utils.showToast(this, R.string.connection_error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_distributors:
                getFragmentManager().beginTransaction().replace(R.id.list, new DistributorsFragment()).addToBackStack(null).commit();
                return true;

            case R.id.action_logout:
                User.getCurrentUser().logout();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
