package net.rentavel.comm.pulltorefresh;

import org.json.JSONObject;

/**
 * Pages start at 1. A false return from loadPage makes reload skip its onLoadMore event.
 */
public interface PagedDataSource {
    // Load the given page and report the items through the callback
    boolean loadPage(int pageNumber, PageLoadCallback callback);

    // Called after a loaded page has been applied to the list
    void onRefreshComplete();

    // Layout resource used for each item
    int getItemLayoutId();

    // Bind and render item data
    void bindItem(AdapterViewHolder holder, JSONObject model, int position);
}
