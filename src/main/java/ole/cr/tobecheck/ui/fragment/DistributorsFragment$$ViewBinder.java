/*
 * Connects DistributorsFragment's list and its three text views to their layout ids. The ids
 * location, company and fullName fill the fields locationTxt, companyTxt and fullNameTxt. A
 * missing view fails the bind, and unbind nulls all four fields so the fragment drops its view
 * references.
 */
package ole.cr.tobecheck.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

public class DistributorsFragment$$ViewBinder<T extends DistributorsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // The id and the field name differ here, and the error message uses the field name.
    view = finder.findRequiredView(source, R.id.location, "field 'locationTxt'");
    target.locationTxt = finder.castView(view, R.id.location, "field 'locationTxt'");
    view = finder.findRequiredView(source, R.id.company, "field 'companyTxt'");
    target.companyTxt = finder.castView(view, R.id.company, "field 'companyTxt'");
    view = finder.findRequiredView(source, R.id.fullName, "field 'fullNameTxt'");
    target.fullNameTxt = finder.castView(view, R.id.fullName, "field 'fullNameTxt'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.locationTxt = null;
    target.companyTxt = null;
    target.fullNameTxt = null;
  }
}
