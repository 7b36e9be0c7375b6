/*
 * Shows points of sale in a list that can be narrowed by country, along with spinners for company,
 * country and survey. refreshView loads each lookup list, takes its first entry as the default
 * selection, and then builds or refreshes the POS adapter. Spinner choices update shared fields: a
 * country change reloads the POS list and a survey change is pushed to the adapter. The company
 * choice is only read when a POS is opened. Tapping a POS opens POSActivity with the ids of that
 * POS, its distributor, the chosen company and the chosen survey.
 */
package ole.cr.tobecheck.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.Company;
import ole.cr.tobecheck.db.Country;
import ole.cr.tobecheck.db.POS;
import ole.cr.tobecheck.db.Survey;
import ole.cr.tobecheck.ui.activity.POSActivity;
import ole.cr.tobecheck.ui.adapter.PointOfSaleAdapter;

public class MainFragment extends Fragment {

    private static final String TAG = MainFragment.class.getSimpleName();

    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    @Bind(R.id.companyLayout) LinearLayout companyLayout;
    @Bind(R.id.companySpinner) Spinner companySpinner;
    @Bind(R.id.countryLayout) LinearLayout countryLayout;
    @Bind(R.id.countrySpinner) Spinner countrySpinner;
    @Bind(R.id.surveyLayout) LinearLayout surveyLayout;
    @Bind(R.id.surveySpinner) Spinner surveySpinner;

    /**
     * Current selections. Each starts as the first entry of its list and is changed by its
     * spinner's listener.
     */
    private Company company;
    private Country country;
    private Survey survey;
    private List<POS> posList;
    private List<Company> companyList;
    private List<Country> countryList;
    private List<Survey> surveyList;
    private PointOfSaleAdapter posAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, rootView);

        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // measuring itself again on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The views are bound and the layout manager is set before refreshView, which puts
        // adapters on them.
        refreshView();

        return rootView;
    }

    private void setSurveys()
    {
        surveyList = Survey.getAllSurveys();
        // With a null or empty list, survey keeps its previous value, which is null on the first
        // load.
        if(surveyList != null && surveyList.size() > 0 ){
            survey = surveyList.get(0);
        }

        ArrayAdapter<String> surveyAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                Survey.namesArray(surveyList)
        );

        surveyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        surveySpinner.setAdapter(surveyAdapter);

        // Once the spinner is laid out, setting the adapter normally fires onItemSelected for
        // position 0, repeating the default chosen above. posAdapter exists by then because
        // refreshView calls getPOS right after this method.
        surveySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                survey = surveyList.get(position);
                posAdapter.setSurvey(survey);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setCountries()
    {
        countryList = Country.getAllCountries();
        if(countryList != null && countryList.size() > 0 ){
            country = countryList.get(0);
        }

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                Country.namesArray(countryList)
        );

        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                country = countryList.get(position);
                // A country change reloads the list for that country, and getPOS also applies the
                // current survey again.
                getPOS();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setCompanies()
    {
        companyList = Company.getAllCompanies();
        if(companyList != null && companyList.size() > 0 ){
            company = companyList.get(0);
        }

        ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                Company.namesArray(companyList)
        );

        companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpinner.setAdapter(companyAdapter);

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The company is only stored; the POS list is not filtered by it, and its id is
                // read when a POS is opened.
                company = companyList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    private void getPOS()
    {
        // With no country, for example when the country list is empty, every POS is loaded.
        if(country != null) {
            posList = POS.getAllPOS(country);
        }
        else {
            posList = POS.getAllPOS();
        }

        // The adapter and its click listener are created once; later calls only swap in the new
        // list and keep the listener.
        if(posAdapter == null) {
            posAdapter = new PointOfSaleAdapter(posList, getActivity(), survey);
            posAdapter.setListener(new PointOfSaleAdapter.POSAdapterListener() {
                @Override
                public void onClick(POS posSelected) {
                    Intent intent = new Intent(getActivity(), POSActivity.class);

                    // POSActivity receives these four int extras. company and survey must be set
                    // by then, since their ids are read directly.
                    intent.putExtra("posId", posSelected.posId);
                    intent.putExtra("distribuidorId", posSelected.distributor.distributorId);
                    intent.putExtra("companyId", company.companyId);
                    intent.putExtra("surveyId", survey.surveyId);


                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(posAdapter);

        } else {
            posAdapter.setPosList(posList);
        }

        // A null survey is not passed on, so the adapter keeps whichever survey it already has.
        if(survey != null) {
            posAdapter.setSurvey(survey);
        }
    }

    /**
     * Order matters: the selections must be set before getPOS, which reads country to filter the
     * list and survey for the adapter.
     */
    public void refreshView(){
        setCompanies();
        setCountries();
        setSurveys();
        getPOS();
    }
}
