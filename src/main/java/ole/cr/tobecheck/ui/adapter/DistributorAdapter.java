package ole.cr.tobecheck.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ole.cr.tobecheck.R;
import ole.cr.tobecheck.db.Distributor;

/**
 * Lists distributors with their country, on the item_distributor row layout.
 */
public class DistributorAdapter extends BaseAdapter<Distributor> {

    public DistributorAdapter(Context context, List<Distributor> objectList) {
        super(context, R.layout.item_distributor, objectList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Distributor distributor = getItem(position);
        return getRow(convertView, parent, distributor.name, distributor.country != null ? distributor.country.name : "");
    }
}
