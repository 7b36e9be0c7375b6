/*
 * Shows the current user's name, country and company above a list of that company's distributors,
 * and opens POSListActivity for a tapped distributor. onCreateView binds the views, then
 * getDistributors fills the header and the list. getDistributors can be called again to refresh,
 * and it reuses the existing adapter. The distributors list is shared with the click handler,
 * which reads it by position.
 */
package ole.cr.tobecheck.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.Distributor;
import ole.cr.tobecheck.db.User;
import ole.cr.tobecheck.ui.activity.POSListActivity;
import ole.cr.tobecheck.ui.adapter.DistributorAdapter;

public class DistributorsFragment extends Fragment{

    @Bind(R.id.listView) ListView listView;
    @Bind(R.id.location) TextView locationTxt;
    @Bind(R.id.company) TextView companyTxt;
    @Bind(R.id.fullName) TextView fullNameTxt;

    /**
     * Kept in step with the adapter's data, so a tapped position maps to the right distributor.
     */
    private List<Distributor> distributors;
    private DistributorAdapter distributorAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_distributors, container, false);
        ButterKnife.bind(this, rootView);

        getDistributors();
        // When a user is signed in, getDistributors has already set the adapter. With no user,
        // distributorAdapter is still null here and the list gets no adapter.
        listView.setAdapter(distributorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), POSListActivity.class);
                // Only the distributor's id is passed, under the key
                // POSListActivity.DISTRIBUIDOR_ID.
                intent.putExtra(POSListActivity.DISTRIBUIDOR_ID, distributors.get(position).distributorId);

                startActivity(intent);
            }
        });

        return  rootView;
    }

    private class ResponseHandler extends Handler {
        public void handleMessage(Message msg) {

        }
    }

    public void getDistributors(){

        // With no signed-in user the header texts are cleared and the list is left as it was.
        if(User.getCurrentUser() != null) {

            User user = User.getCurrentUser();
            fullNameTxt.setText(user.name);
            // Each format string takes one argument: the country name of the user's company here,
            // and the company name on the next line.
            locationTxt.setText(String.format(getResources().getString(R.string.distributor_location), user.company.country.name));
            companyTxt.setText(String.format(getResources().getString(R.string.distributor_company), user.company.name));

            distributors = Distributor.getAllDistributors(User.getCurrentUser().company);

            // The first call creates the adapter; later calls hand the new list to the same
            // adapter instance.
            if(distributorAdapter == null){
                distributorAdapter = new DistributorAdapter(getActivity(), distributors);
                listView.setAdapter(distributorAdapter);

            }else{
                distributorAdapter.setObjectList(distributors);
            }

        } else {

            locationTxt.setText("");
            companyTxt.setText("");
            fullNameTxt.setText("");
        }

    }
}
