/*
 * Binds the name text, the question-count text and the arrow image of a question group row into a
 * QuestionGroupAdapter.ViewHolder by id. Binding fails with the field name when a view is missing,
 * and unbind nulls all three fields.
 */
package ole.cr.tobecheck.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ole.cr.tobecheck.R;

public class QuestionGroupAdapter$ViewHolder$$ViewBinder<T extends QuestionGroupAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The row layout's generic textView and detailTextView ids map to nameTxt and
        // questionsTxt.
        view = finder.findRequiredView(source, R.id.textView, "field 'nameTxt'");
        target.nameTxt = finder.castView(view, R.id.textView, "field 'nameTxt'");
        view = finder.findRequiredView(source, R.id.detailTextView, "field 'questionsTxt'");
        target.questionsTxt = finder.castView(view, R.id.detailTextView, "field 'questionsTxt'");
        view = finder.findRequiredView(source, R.id.rightArrow, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.rightArrow, "field 'imageView'");
    }

    @Override
    public void unbind(T target) {
        target.nameTxt = null;
        target.questionsTxt = null;
        target.imageView = null;
    }
}
