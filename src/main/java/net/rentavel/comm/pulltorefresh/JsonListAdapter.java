/*
 * Adapts a list of JSON objects to row views. getView reuses or creates a row holder through
 * AdapterViewHolder.obtain and hands it, with the item at that position, to the PagedDataSource to
 * fill in.
 */
package net.rentavel.comm.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

public class JsonListAdapter extends ArrayAdapter<JSONObject> {
    private final int layoutResId;
    private final Context context;
    private final PagedDataSource dataSource;

    /**
     * layoutResId serves as both the ArrayAdapter resource and the row layout id, so it must be a
     * layout resource.
     */
    JsonListAdapter(Context context, int layoutResId, PagedDataSource dataSource) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        this.dataSource = dataSource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder = AdapterViewHolder.obtain(context, convertView, parent, layoutResId, position);
        // bindItem runs on every call, whether or not the row is recycled, so it must set every
        // field the row shows.
        dataSource.bindItem(holder, getItem(position), position);
        return holder.getItemView();
    }
}
