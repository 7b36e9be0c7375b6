package ole.cr.tobecheck.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.ui.fragment.POSListFragment;

/**
 * Lists the points of sale of the distributor given in the intent.
 */
public class POSListActivity extends AppCompatActivity {

    public static String DISTRIBUIDOR_ID = "distribuidorId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            POSListFragment posListFragment = new POSListFragment();
            posListFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.list, posListFragment).commit();
        }
    }
}
