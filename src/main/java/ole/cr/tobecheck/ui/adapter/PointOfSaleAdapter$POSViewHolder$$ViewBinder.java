/*
 * Binds the five views of a point-of-sale card into a POSViewHolder, and clears them again. bind
 * looks each view up by id as required, so a layout without one of these ids makes binding fail
 * with a message naming the field. unbind sets all five fields back to null.
 */
package ole.cr.tobecheck.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

public class PointOfSaleAdapter$POSViewHolder$$ViewBinder<T extends PointOfSaleAdapter.POSViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.posImage, "field 'posImage'");
        target.posImage = finder.castView(view, R.id.posImage, "field 'posImage'");
        view = finder.findRequiredView(source, R.id.countryImage, "field 'countryImage'");
        target.countryImage = finder.castView(view, R.id.countryImage, "field 'countryImage'");
        // The id name differs from the field here: the R.id.name view lands in posNameTxt.
        view = finder.findRequiredView(source, R.id.name, "field 'posNameTxt'");
        target.posNameTxt = finder.castView(view, R.id.name, "field 'posNameTxt'");
        view = finder.findRequiredView(source, R.id.lastSurvey, "field 'lastSurveyTxt'");
        target.lastSurveyTxt = finder.castView(view, R.id.lastSurvey, "field 'lastSurveyTxt'");
        view = finder.findRequiredView(source, R.id.address, "field 'addressTxt'");
        target.addressTxt = finder.castView(view, R.id.address, "field 'addressTxt'");
    }

    @Override
    public void unbind(T target) {
        target.posImage = null;
        target.countryImage = null;
        target.posNameTxt = null;
        target.lastSurveyTxt = null;
        target.addressTxt = null;
    }
}
