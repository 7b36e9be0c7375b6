/*
 * Connects the five EditText fields of ModifyPOSDialog to the views with matching ids in the bound
 * source: posName, posBoss, posEmail, posPhone and posAddress. Each view is cast to its field's
 * type, and a missing view fails the bind. unbind sets all five fields back to null so the dialog
 * stops holding the views.
 */
package ole.cr.tobecheck.ui.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

public class ModifyPOSDialog$$ViewBinder<T extends ModifyPOSDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup names its field, so a missing id is reported against that field.
    view = finder.findRequiredView(source, R.id.posName, "field 'posName'");
    target.posName = finder.castView(view, R.id.posName, "field 'posName'");
    view = finder.findRequiredView(source, R.id.posBoss, "field 'posBoss'");
    target.posBoss = finder.castView(view, R.id.posBoss, "field 'posBoss'");
    view = finder.findRequiredView(source, R.id.posEmail, "field 'posEmail'");
    target.posEmail = finder.castView(view, R.id.posEmail, "field 'posEmail'");
    view = finder.findRequiredView(source, R.id.posPhone, "field 'posPhone'");
    target.posPhone = finder.castView(view, R.id.posPhone, "field 'posPhone'");
    view = finder.findRequiredView(source, R.id.posAddress, "field 'posAddress'");
    target.posAddress = finder.castView(view, R.id.posAddress, "field 'posAddress'");
  }

  @Override public void unbind(T target) {
    target.posName = null;
    target.posBoss = null;
    target.posEmail = null;
    target.posPhone = null;
    target.posAddress = null;
  }
}
