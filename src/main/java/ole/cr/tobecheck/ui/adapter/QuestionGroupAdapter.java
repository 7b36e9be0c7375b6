/*
 * Lists question groups in item_distributor rows, each showing the group name and how many
 * questions it holds. Rows are recycled through a ViewHolder stored as the view's tag, so each
 * inflated row looks up its views only once.
 */
package ole.cr.tobecheck.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.QuestionGroup;

public class QuestionGroupAdapter extends BaseAdapter<QuestionGroup> {


    public QuestionGroupAdapter(Context context, List<QuestionGroup> objectList) {
        // The resource id is passed on, but the rows themselves are inflated in getView.
        super(context, R.layout.item_distributor, objectList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_distributor, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null only for a null or empty list.
        if(getItem(position) != null){

            QuestionGroup questionGroup = getItem(position);

            viewHolder.nameTxt.setText(questionGroup.name);

            String questions = getContext().getResources().getString(R.string.one_question);

            // A count of exactly one keeps the one_question text. Any other count, including 0, is
            // formatted into qty_of_questions; for example, 5 questions give that string with 5.
            if(questionGroup.questions().size() >= 0 && questionGroup.questions().size() != 1)
                questions = String.format(getContext().getResources().getString(R.string.qty_of_questions), questionGroup.questions().size());

            viewHolder.questionsTxt.setText(questions);
        }

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.textView) TextView   nameTxt;
        @Bind(R.id.detailTextView) TextView   questionsTxt;
        @Bind(R.id.rightArrow)  ImageView  imageView;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
}//end of class
