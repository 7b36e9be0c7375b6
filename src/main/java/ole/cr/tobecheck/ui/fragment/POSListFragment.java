/*
 * Lists one distributor's points of sale and opens the detail screen for the tapped row.
 * onCreateView takes the distributor id from saved state or the arguments, loads the list through
 * getPOS, and attaches the adapter. A tap sends the row's POS id and the distributor id under the
 * same key names POSFragment reads.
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
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.ui.activity.POSActivity;
import ole.cr.tobecheck.ui.activity.POSListActivity;
import ole.cr.tobecheck.ui.adapter.POSAdapter;

public class POSListFragment extends Fragment {

    @Bind (R.id.listView)
    ListView listView;

    private Distributor distributor;
    private POSAdapter posAdapter;
    private List<POS> posList;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, rootView);
        if (savedInstanceState != null) {
            distributor = Distributor.getDistributor(savedInstanceState.getInt(POSListActivity.DISTRIBUIDOR_ID));
        } else {
            Bundle bundle = getArguments();
            distributor = Distributor.getDistributor(bundle.getInt(POSListActivity.DISTRIBUIDOR_ID));
        }
        // This must run before setAdapter, because getPOS is what creates posAdapter.
        getPOS();
        listView.setAdapter(posAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), POSActivity.class);
                // position indexes posList, the same list the adapter was given, so the tapped row
                // and the POS match.
                intent.putExtra("posId", posList.get(position).posId);
                intent.putExtra("distribuidorId", distributor.distributorId);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // With no distributor nothing is saved, and the restore reads 0.
        if (distributor != null)
            outState.putInt(POSListActivity.DISTRIBUIDOR_ID, distributor.distributorId);
        super.onSaveInstanceState(outState);
    }

    public void getPOS () {
        // With no distributor, neither the list nor the adapter is touched.
        if (this.distributor != null) {
            posList = POS.getAllPOS(distributor);
            // The first call creates the adapter; later calls hand the new list to the existing
            // one, so the list view keeps the same adapter.
            if (posAdapter == null) {
                posAdapter = new POSAdapter(getActivity(), posList);
            } else {
                posAdapter.setObjectList(posList);
            }
        }
    }
}
