/*
 * An activity base that acts as its own PagedDataSource for a P2RListView. onCreate sets the
 * layout, finds the list, binds this activity as its source and registers it with BaseActivity.
 * Each loadPage call adds the page number to subclass-built params, then sends either a list
 * request or an object request according to isJsonMode. The resulting items are passed to the
 * list's callback through showList, even when the code signals an error.
 */
package net.rentavel.comm.base;

import app.util.JsonUtil;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.List;

import net.RequestParams;
import net.rentavel.comm.R;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PageLoadCallback;
import net.rentavel.comm.pulltorefresh.PagedDataSource;

import org.json.JSONObject;

public abstract class PullRefreshListActivity extends BaseActivity implements
		PagedDataSource {
	private P2RListView listView;

	protected abstract int getLayoutId();

	@Override
	public boolean loadPage(final int pageNumber,
			final PageLoadCallback callback) {
		// Returning false tells the list that no request was started for this page.
		if (isRequestBlocked())
			return false;

		String requestTag = getRequestTag();
		RequestParams params = createParams();
		// createParams must return a new or mutable object, because "page" is written into it on
		// every load.
		params.putInt("page", pageNumber);
		if (isJsonMode())
			requestJsonListWithRetry(requestTag, params, (code, msg, items) -> {
				handleListResult(pageNumber, callback, code, msg, items);
			});
		else
			requestJsonWithRetry(requestTag, params, (code, msg, json) ->
			{
				handleJsonResult(pageNumber, callback, code, msg, json);
			});

		return true;
	}

	private void handleJsonResult(int pageNumber, PageLoadCallback callback,
			int code, String msg, JSONObject json) {
		// Shows a toast on a non-success code but still continues, so the callback is always
		// invoked and the list can leave its loading state.
		if (code != successCode) {
			showErrorToast(msg, "数据异常");
		}

		// In object mode, the page items are read from the response's "list" array.
		List<JSONObject> items = JsonUtil.getObjectList(json, "list");
		showList(pageNumber, callback, items);
	}

	public boolean isRequestBlocked() {
		return false;
	}

	public abstract String getRequestTag();

	public boolean isJsonMode() {
		return false;
	}

	public RequestParams createParams() {
		return new RequestParams();
	}

	private void handleListResult(int pageNumber, PageLoadCallback callback,
			int code, String msg, List<JSONObject> items) {

		if (code != successCode) {
			showErrorToast(msg, "数据异常");
		}

		showList(pageNumber, callback, items);
	}

	public int getListViewId() {
		return R.id.p2rListView;
	}

	public void onBeforeLayout() {
	}

	public void onAfterCreate() {
	}

	/**
	 * 获取控件P2RListView半自动分页刷新列表
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
		// Runs after the layout is inflated but before the list is looked up, so subclasses can
		// adjust views first.
		onBeforeLayout();

		// The layout must contain a P2RListView with getListViewId(); otherwise listView is null
		// and the next line fails.
		listView = findViewById(getListViewId());
		listView.bindDataSource(this, this);
		setListView(listView);
		onAfterCreate();
	}

	/**
	 * Ignores pageNumber by default; subclasses can override it to treat the first page
	 * differently.
	 */
	public void showList(int pageNumber, PageLoadCallback callback,
			List<JSONObject> items) {
		callback.onDataLoaded(items);
	}

	// ----------------------刷新回调-----------------------
	@Override
	public void onRefreshComplete() {
	}

	public void finishRefresh() {
		// listView stays null until onCreate has bound it, so early calls do nothing.
		if (listView == null)
			return;
		// Reloads the list rather than only ending a refresh animation.
		listView.reload();
	}

	public void finishLoadMore() {
		if (listView == null)
			return;
		listView.finishLoadMore();
	}

}
