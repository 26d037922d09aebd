/*
 * Lists orders matching the keyword passed in the "kw" extra, using PullRefreshListActivity's JSON
 * paging against "order/index". onBeforeLayout reads the keyword before any request, and
 * isRequestBlocked stops loading when the keyword is empty. Each row shows order fields, opens
 * DetailActivity when tapped, and shows a pay button when "btn_pay" is "1". Both screens are
 * started for a result, and an OK result from either refreshes the list.
 */
package net.rentavel.dfxy.ui.order;

import app.util.JsonUtil;
import app.util.StringUtils;

import android.content.Intent;
import android.view.View;

import net.RequestParams;
import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class SearchResultActivity extends PullRefreshListActivity {

    /**
     * These request codes tell onActivityResult which child screen returned; only these two codes
     * trigger a refresh.
     */
    private static final int REQUEST_ORDER_DETAIL = 2003;
    private static final int REQUEST_PAY = 2004;

    private String keyword;

    private void onPayClick(String orderNo, View view) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("ordno", orderNo);
        startActivityForResult(intent, REQUEST_PAY);
    }

    private void onDetailClick(JSONObject json, View view) {
        startActivityForResult(DetailActivity.createIntent(SearchResultActivity.this, JsonUtil.getInt(json, "id")), REQUEST_ORDER_DETAIL);
    }

    @Override
    public String getRequestTag() {
        return "order/index";
    }

    @Override
    public boolean isRequestBlocked() {
        // An empty or missing keyword means no request is sent at all.
        return StringUtils.isEmpty(keyword);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    public RequestParams createParams() {
        RequestParams params = new RequestParams();
        params.putString("kw", keyword);
        return params;
    }

    @Override
    public void onBeforeLayout() {
        keyword = getIntentString("kw");
    }

    @Override
    public boolean isJsonMode() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than OK, goes to the base class unchanged.
        if ((requestCode != REQUEST_ORDER_DETAIL && requestCode != REQUEST_PAY) || resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // the order changed there, so its row is loaded again
        refreshList();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_search_result;
    }

    @Override
    public void bindItem(AdapterViewHolder viewHolder, JSONObject json, int position) {
        View itemView = viewHolder.getItemView();
        // Captured as a final local so that the pay listener keeps this row's order number.
        final String orderNo = JsonUtil.getString(json, "ordno");
        viewHolder
                .setText(R.id.tv_owner, JsonUtil.getString(json, "owner"))
                .setText(R.id.tv_status, JsonUtil.getString(json, "status"))
                .setText(R.id.tv_title, JsonUtil.getString(json, "title"))
                .setText(R.id.tv_place, JsonUtil.getString(json, "place"))
                .setText(R.id.tv_whichday, JsonUtil.getString(json, "whichday"))
                .setText(R.id.tv_ordfee, JsonUtil.getString(json, "ordfee"))
                .setVisibleWithClick(R.id.iv_pay, "1".equals(JsonUtil.getString(json, "btn_pay")), viewInner -> onPayClick(orderNo, viewInner));
        // Tapping the whole row opens the detail screen for the row's "id". The pay icon has its
        // own separate listener.
        bindClick(itemView, viewInner -> onDetailClick(json, viewInner));
    }
}
