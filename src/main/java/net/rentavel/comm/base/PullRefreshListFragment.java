/*
 * A fragment counterpart of the paged-list activity. onViewCreated calls initViews, then finds the
 * P2RListView and binds this fragment as its PagedDataSource. loadPage re-registers the list with
 * the host, builds params with the page number and sends a list or object request according to
 * isJsonMode. Each response is handed first to the subclass's onDataLoaded and then to the list
 * callback. Unlike the activity version, the request hooks are abstract, and the JSON list key can
 * be overridden.
 */
package net.rentavel.comm.base;

import app.util.JsonUtil;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import net.RequestParams;
import net.rentavel.comm.R;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PageLoadCallback;
import net.rentavel.comm.pulltorefresh.PagedDataSource;

import org.json.JSONObject;

import java.util.List;

public abstract class PullRefreshListFragment extends BaseFragment implements
		PagedDataSource {
	private P2RListView listView;

	public abstract void initViews(View view);

	public abstract boolean isRequestBlocked();

	public abstract String getRequestTag();

	public abstract boolean isJsonMode();

	public abstract RequestParams createParams();

	public abstract void onDataLoaded(int code, JSONObject json);

	public String getJsonListKey() {
		return "list";
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

		// Looked up only after initViews, so subclass setup runs before the list is bound.
		listView = view.findViewById(getListViewId());
		listView.bindDataSource(getContext(), this);
		onListViewReady(listView);
	}

	@Override
	public boolean loadPage(int pageNumber, PageLoadCallback callback) {
		if (isRequestBlocked())
			return false;

		// Registers the list with the host on every load; this is a no-op when the host is not a
		// BaseActivity.
		setListView(listView);
		String requestTag = getRequestTag();
		RequestParams params = createParams();
		params.putInt("page", pageNumber);

		if (isJsonMode())
			requestJsonListWithRetry(requestTag, params, (code, msg,
					items) -> handleListResult(callback, code, msg, items));
		else
			requestJsonWithRetry(requestTag, params, (code, msg,
					json) -> handleJsonResult(callback, code, msg, json));

		return true;
	}

	private void handleListResult(PageLoadCallback callback, int code,
			String msg, List<JSONObject> items) {
		if (code != successCode) {
			showErrorToast(msg, "数据异常");
		}

		// In list mode the subclass receives only the code; json is always null here.
		onDataLoaded(code, null);
		callback.onDataLoaded(items);
	}

	private void handleJsonResult(PageLoadCallback callback, int code,
			String msg, JSONObject json) {
		if (code != successCode) {
			showErrorToast(msg, "数据异常");
		}

		onDataLoaded(code, json);
		// Items are read from the key given by getJsonListKey, which is "list" unless overridden.
		List<JSONObject> items = JsonUtil.getObjectList(json, getJsonListKey());
		callback.onDataLoaded(items);
	}

	public int getListViewId() {
		return R.id.p2rListView;
	}

	public void onListViewReady(P2RListView listView) {
	}

	public void finishLoadMore() {
		if (listView == null)
			return;

		listView.finishLoadMore();
	}

	// ----------------------刷新回调-----------------------
	@Override
	public void onRefreshComplete() {
	}
}
