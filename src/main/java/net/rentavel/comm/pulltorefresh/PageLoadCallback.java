/*
 * Receives the items of one requested page from a PagedDataSource.
 */
package net.rentavel.comm.pulltorefresh;

import java.util.List;

import org.json.JSONObject;

public interface PageLoadCallback {
    void onDataLoaded(List<JSONObject> data);
}
