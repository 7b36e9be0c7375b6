package ole.cr.tobecheck.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.POS;

/**
 * Lists points of sale with their address, on the item_distributor row layout.
 */
public class POSAdapter extends BaseAdapter<POS> {

    public POSAdapter(Context context, List<POS> objectList) {
        super(context, R.layout.item_distributor, objectList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        POS pos = getItem(position);
        return getRow(convertView, parent, pos.name, pos.address);
    }
}
