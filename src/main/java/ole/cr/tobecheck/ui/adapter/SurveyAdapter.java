package ole.cr.tobecheck.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.Survey;

/**
 * Lists surveys with their purpose, on the item_distributor row layout.
 */
public class SurveyAdapter extends BaseAdapter<Survey> {

    public SurveyAdapter(Context context, List<Survey> objectList) {
        super(context, R.layout.item_distributor, objectList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Survey survey = getItem(position);
        return getRow(convertView, parent, survey.name, survey.purpose);
    }
}
