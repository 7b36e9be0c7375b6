/*
 * Connects a fragment's listView field to the view with id listView in the bound source, failing
 * through the finder if that view is absent, and clears the field on unbind.
 */
package ole.cr.tobecheck.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

public class QuestionGroupFragment$$ViewBinder<T extends QuestionGroupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
