/*
 * Lists the surveys for one point of sale in a SurveysFragment. It follows the same restore,
 * build-arguments and save cycle as the question group screen, keyed by distributor and point of
 * sale.
 */
package ole.cr.tobecheck.ui.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.ui.fragment.SurveysFragment;

public class SurveysActivity extends AppCompatActivity {

    /**
     * Shared keys for intent extras, saved state and fragment arguments.
     */
    public static String POS_ID = "posId";
    public static String DISTRIBUTOR_ID = "distributorId";

    private SurveysFragment surveysFragment;
    private POS pos;
    private Distributor distributor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The distributor comes first because the point-of-sale lookup is scoped by it; absent
        // extras fall back to id 0.
        if(savedInstanceState != null) {
            distributor = Distributor.getDistributor(savedInstanceState.getInt(DISTRIBUTOR_ID));
            pos = POS.getPOS(savedInstanceState.getInt(POS_ID), distributor);
        }else{
            distributor = Distributor.getDistributor(getIntent().getIntExtra(DISTRIBUTOR_ID, 0));
            pos = POS.getPOS(getIntent().getIntExtra(POS_ID, 0), distributor);
        }

        surveysFragment = new SurveysFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POS_ID, pos.posId);
        bundle.putInt(DISTRIBUTOR_ID, distributor.distributorId);
        surveysFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.list, surveysFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saving both ids lets onCreate resolve the same pair after the activity is recreated.
        outState.putInt(POS_ID, pos.posId);
        outState.putInt(DISTRIBUTOR_ID, distributor.distributorId);

        super.onSaveInstanceState(outState);
    }
}
