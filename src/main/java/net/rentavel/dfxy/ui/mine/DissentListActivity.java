/*
 * Pull-to-refresh list of dissent records. The base class requests order/listDissent and inflates
 * item_dissent_item rows, and bindItem fills each row's order number, title, project and status.
 * Tapping a row's content opens DissentViewActivity for that record's "oid".
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;

import android.content.Intent;
import android.view.View;

import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.order.DissentViewActivity;

import org.json.JSONObject;

/**
 * 异议列表页面
 * 该页面展示用户的异议记录列表，点击某条异议可查看详情。
 */
public class DissentListActivity extends PullRefreshListActivity {

	@Override
	public String getRequestTag() {
		return "order/listDissent";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dissentlist;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_dissent_item;
	}

	@Override
	public void bindItem(AdapterViewHolder holder, JSONObject json, int pos) {
		holder.setText(R.id.ordno, JsonUtil.getString(json, "ordno"))
				.setText(R.id.itemTitle, JsonUtil.getString(json, "title"))
				.setText(R.id.project, JsonUtil.getString(json, "project"))
				.setText(R.id.status, JsonUtil.getString(json, "status"))
				.setOnClick(R.id.content, view -> onDissentClick(json, view));
	}

	private void onDissentClick(JSONObject json, View view) {
		// The oid is read with getInt and passed as an int extra, so the detail screen receives an
		// int rather than a string.
		startActivity(new Intent(this, DissentViewActivity.class).putExtra("oid", JsonUtil.getInt(json,
				"oid")));
	}
}
