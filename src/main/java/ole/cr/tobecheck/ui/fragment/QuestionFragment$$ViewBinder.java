/*
 * Connects a QuestionFragment to its inflated layout. bind looks up each view by resource id in
 * the source, casts it to the field's declared type and stores it on the target, and it hooks the
 * previous and next buttons to the fragment's click methods. unbind clears every field that bind
 * set, so it pairs with an earlier bind on the same target. Each lookup passes a description
 * naming the field, and for the buttons the method too, which the Finder uses in its error when a
 * view is missing or has the wrong type.
 */
package ole.cr.tobecheck.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ole.cr.tobecheck.R;

public class QuestionFragment$$ViewBinder<T extends QuestionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups throughout: a layout without one of these ids makes bind fail at once
    // instead of leaving a null field for later code to trip on.
    view = finder.findRequiredView(source, R.id.questionTitle, "field 'questionTitle'");
    target.questionTitle = finder.castView(view, R.id.questionTitle, "field 'questionTitle'");
    view = finder.findRequiredView(source, R.id.questionText, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.questionText, "field 'questionText'");
    view = finder.findRequiredView(source, R.id.sampleImage, "field 'sampleImage'");
    target.sampleImage = finder.castView(view, R.id.sampleImage, "field 'sampleImage'");
    view = finder.findRequiredView(source, R.id.textLayout, "field 'textLayout'");
    target.textLayout = finder.castView(view, R.id.textLayout, "field 'textLayout'");
    view = finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.editText = finder.castView(view, R.id.editText, "field 'editText'");
    view = finder.findRequiredView(source, R.id.optionLayout, "field 'optionLayout'");
    target.optionLayout = finder.castView(view, R.id.optionLayout, "field 'optionLayout'");
    view = finder.findRequiredView(source, R.id.previousButton, "field 'previousButton' and method 'previousClicked'");
    target.previousButton = finder.castView(view, R.id.previousButton, "field 'previousButton'");
    // The debouncing listener ignores a click that follows too soon after one already delivered,
    // so a double tap does not move the question index twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.previousClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'nextClicked'");
    target.nextButton = finder.castView(view, R.id.nextButton, "field 'nextButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.realImage, "field 'realImage'");
    target.realImage = finder.castView(view, R.id.realImage, "field 'realImage'");
    view = finder.findRequiredView(source, R.id.optionSpinner, "field 'optionSpinner'");
    target.optionSpinner = finder.castView(view, R.id.optionSpinner, "field 'optionSpinner'");
    view = finder.findRequiredView(source, R.id.questionDesc, "field 'questionDesc'");
    target.questionDesc = finder.castView(view, R.id.questionDesc, "field 'questionDesc'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the button
   * views.
   */
  @Override public void unbind(T target) {
    target.questionTitle = null;
    target.questionText = null;
    target.sampleImage = null;
    target.textLayout = null;
    target.editText = null;
    target.optionLayout = null;
    target.previousButton = null;
    target.nextButton = null;
    target.realImage = null;
    target.optionSpinner = null;
    target.questionDesc = null;
  }
}
