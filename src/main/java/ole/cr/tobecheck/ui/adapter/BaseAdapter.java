/*
 * Generic ArrayAdapter that keeps its own list instead of the superclass storage, overriding count
 * and item lookup to read from that list; subclasses build the rows.
 */
package ole.cr.tobecheck.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ole.cr.tobecheck.R;

public class BaseAdapter<T> extends ArrayAdapter<T> {

    private List<T> objectList;

    public BaseAdapter(Context context, int resource, List<T> objectList) {
        // No items go to the superclass, so getCount and getItem below are the only source of
        // rows.
        super(context, resource);
        this.objectList = objectList;
    }

    public void setObjectList(List<T> objectList) {
        this.objectList = objectList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows; a list of three items yields 3.
        return objectList == null || objectList.size() <= 0 ? 0 : objectList.size();
    }

    @Override
    public T getItem(int position) {
        // Null for a null or empty list; otherwise the list's own get, so an index past the end
        // throws.
        return objectList == null || objectList.size() <= 0 ? null : objectList.get(position);
    }

    /**
     * An item_distributor row showing a title and a detail line, reusing convertView when given.
     */
    protected View getRow(View convertView, ViewGroup parent, String title, String detail) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_distributor, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView)).setText(title);
        ((TextView) convertView.findViewById(R.id.detailTextView)).setText(detail);
        return convertView;
    }
}
