/*
 * Binds the point-of-sale detail screen's views onto a POSFragment's fields by resource id, and
 * wires the floating button's clicks to newSurvey. Each lookup goes through findRequiredView, so a
 * layout that lacks one of these ids fails during bind with the quoted description instead of
 * leaving the field null. castView converts each found view to the type of the field it is
 * assigned to. unbind reverses the field half of the work by nulling every field that bind set.
 */
package ole.cr.tobecheck.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;

import ole.cr.tobecheck.R;

// Generated code from Butter Knife. Do not modify!
public class POSFragment$$ViewBinder<T extends POSFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.emailLayout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.emailLayout, "field 'emailLayout'");
    view = finder.findRequiredView(source, R.id.telephone, "field 'telephone'");
    target.telephone = finder.castView(view, R.id.telephone, "field 'telephone'");
    view = finder.findRequiredView(source, R.id.phoneLayout, "field 'phoneLayout'");
    target.phoneLayout = finder.castView(view, R.id.phoneLayout, "field 'phoneLayout'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.addressLayout, "field 'addressLayout'");
    target.addressLayout = finder.castView(view, R.id.addressLayout, "field 'addressLayout'");
    // The description names both the field and the click method because this single view serves
    // both bindings.
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'newSurvey'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    // DebouncingOnClickListener ignores repeat clicks until its re-enable has run on the main
    // thread, so a rapid double tap reaches newSurvey only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.newSurvey();
      }
    });
    view = finder.findRequiredView(source, R.id.posImage, "field 'posImage'");
    target.posImage = finder.castView(view, R.id.posImage, "field 'posImage'");
  }

  /**
   * Only the fields are cleared. The click listener set in bind stays on the button view.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.name = null;
    target.email = null;
    target.emailLayout = null;
    target.telephone = null;
    target.phoneLayout = null;
    target.address = null;
    target.addressLayout = null;
    target.fab = null;
    target.posImage = null;
  }
}
