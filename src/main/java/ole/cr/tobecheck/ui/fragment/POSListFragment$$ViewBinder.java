/*
 * Binds POSListFragment's list view by id during bind and clears the field in unbind. A layout
 * without that id fails during bind.
 */
package ole.cr.tobecheck.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

// Generated code from Butter Knife. Do not modify!
public class POSListFragment$$ViewBinder<T extends POSListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
