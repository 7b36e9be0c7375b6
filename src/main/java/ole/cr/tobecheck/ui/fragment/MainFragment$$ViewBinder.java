/*
 * Connects MainFragment's recycler view and its three layout-and-spinner pairs for company,
 * country and survey to the views with the same ids. Each field is looked up as a required view
 * and cast to its declared type. A layout that lacks an id, or holds a different widget type,
 * fails the bind with a message naming the field. unbind sets all seven fields to null so the
 * fragment no longer holds its views.
 */
package ole.cr.tobecheck.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // RecyclerView here is the support library class, so the layout must use that class for the
    // cast to succeed.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.companyLayout, "field 'companyLayout'");
    target.companyLayout = finder.castView(view, R.id.companyLayout, "field 'companyLayout'");
    view = finder.findRequiredView(source, R.id.companySpinner, "field 'companySpinner'");
    target.companySpinner = finder.castView(view, R.id.companySpinner, "field 'companySpinner'");
    view = finder.findRequiredView(source, R.id.countryLayout, "field 'countryLayout'");
    target.countryLayout = finder.castView(view, R.id.countryLayout, "field 'countryLayout'");
    view = finder.findRequiredView(source, R.id.countrySpinner, "field 'countrySpinner'");
    target.countrySpinner = finder.castView(view, R.id.countrySpinner, "field 'countrySpinner'");
    view = finder.findRequiredView(source, R.id.surveyLayout, "field 'surveyLayout'");
    target.surveyLayout = finder.castView(view, R.id.surveyLayout, "field 'surveyLayout'");
    view = finder.findRequiredView(source, R.id.surveySpinner, "field 'surveySpinner'");
    target.surveySpinner = finder.castView(view, R.id.surveySpinner, "field 'surveySpinner'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.companyLayout = null;
    target.companySpinner = null;
    target.countryLayout = null;
    target.countrySpinner = null;
    target.surveyLayout = null;
    target.surveySpinner = null;
  }
}
