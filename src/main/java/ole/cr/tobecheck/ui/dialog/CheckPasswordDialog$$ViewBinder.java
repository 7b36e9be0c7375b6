/*
 * Connects CheckPasswordDialog's passwordTxt field to the view with id passwordTxt when
 * ButterKnife binds the dialog, and clears that field again on unbind.
 */
package ole.cr.tobecheck.ui.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

public class CheckPasswordDialog$$ViewBinder<T extends CheckPasswordDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.passwordTxt, "field 'passwordTxt'");
    target.passwordTxt = finder.castView(view, R.id.passwordTxt, "field 'passwordTxt'");
  }

  @Override public void unbind(T target) {
    target.passwordTxt = null;
  }
}
