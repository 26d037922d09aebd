/*
 * Shows one month's bill for a company account: its total, the unpaid count and the order list.
 * Tabs step to the previous or next month, and a button opens payment. onCreate needs both the UID
 * and YEAR_MONTH extras; loadBillDetail posts them to bill/detail and bindDetail fills the screen
 * from the response. Month tabs change yearMonth and reload. A successful payment also reloads and
 * sets this screen's result to OK.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.order.PayActivity;

import org.json.JSONObject;

/**
 * 账单详情页
 */
public class BillDetailActivity extends BaseActivity {

    private String uid;
    /**
     * The month key sent to bill/detail. When a tab is tapped, it is replaced by the prevYearMonth
     * or nextYearMonth value from the last response.
     */
    private String yearMonth;
    private View contentView;

    private void loadBillDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("uid", uid);
        params.putString("yearMonth", yearMonth);
        requestJsonWithRetry("bill/detail", params, (resultCode, resultMsg, resultBody) -> {
            hideLoading();
            if (resultCode == 0) {
                bindDetail(resultBody);
                contentView.setVisibility(View.VISIBLE);
            } else {
                showToast(resultMsg);
            }
        });
    }
    /**
     * Trims a tab label to the text after the first 年, so "ab年cd" becomes "cd". A label without 年
     * is returned unchanged, and null stays null.
     */
    private String stripYearPrefix(String label) {
        if(label == null)
            return null;
        int p = label.indexOf("年");
        if(p == -1)
            return label;
        return label.substring(p + 1);
    }

    private void selectPrevYearMonth(String prevYearMonth, View  v) {
        this.yearMonth = prevYearMonth;
        loadBillDetail();
    }

    private void selectNextYearMonth(String nextYearMonth, View  v) {
        this.yearMonth = nextYearMonth;
        loadBillDetail();
    }
    private void openPayPage(JSONObject body, View  v) {
        // The uid passed to the pay screen comes from the response body, not from the uid field.
        // yearMonth is the month currently shown.
        String uid = JsonUtil.getString(body, "uid");
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("yearMonth", yearMonth);
        // Request code 4013 is the one onActivityResult checks to refresh after payment.
        startActivityForResult(intent, 4013);
    }

    private static void bindOrderItem(View item, JSONObject value) {
        TextView tv;
        tv = item.findViewById(R.id.tv_no);
        tv.setText(JsonUtil.getString(value, "no"));

        tv = item.findViewById(R.id.tv_title);
        tv.setText(JsonUtil.getString(value, "title"));

        tv = item.findViewById(R.id.tv_date);
        tv.setText(JsonUtil.getString(value, "date"));

        tv = item.findViewById(R.id.tv_money);
        tv.setText(JsonUtil.getString(value, "money"));

        int paid = JsonUtil.getInt(value, "paid");
        // Rows whose paid value is anything other than 1, including a missing value, are drawn in
        // the selected state.
        item.setSelected(paid != 1);
    }


    private void bindDetail(JSONObject body) {
        String value;
        TextView tv;
        View.OnClickListener listener;
        boolean show;
        // The previous-month tab is shown only when prevYearMonthClick is 1; otherwise INVISIBLE
        // keeps its space in the row.
        show = JsonUtil.getInt(body, "prevYearMonthClick") == 1;
        tv = findViewById(R.id.tv_prevYearMonth);
        if(show){
            String prevYearMonth = JsonUtil.getString(body, "prevYearMonth");
            tv.setText(stripYearPrefix(prevYearMonth));
            tv.setVisibility(View.VISIBLE);
            bindClick(tv, v -> selectPrevYearMonth(prevYearMonth,v));
        }else{
            tv.setVisibility(View.INVISIBLE);
        }

        tv = findViewById(R.id.tv_currYearMonth);
        tv.setText(JsonUtil.getString(body,"currYearMonth"));

        tv = findViewById(R.id.tv_nextYearMonth);
        show = JsonUtil.getInt(body, "nextYearMonthClick") == 1;
        if(show){
            String nextYearMonth = JsonUtil.getString(body, "nextYearMonth");
            tv.setText(stripYearPrefix(nextYearMonth));
            tv.setVisibility(View.VISIBLE);
            bindClick(tv, v -> selectNextYearMonth(nextYearMonth,v));
        }else{
            tv.setVisibility(View.INVISIBLE);
        }


        tv = findViewById(R.id.tv_money);
        tv.setText(JsonUtil.getString(body, "money"));

        tv = findViewById(R.id.tv_payButton);
        value = JsonUtil.getString(body, "buttonText");
        tv.setText(value);
        // The pay button is active only when the server's text is exactly 一键付清本月. Any other text
        // leaves it unselected with a null listener.
        if("一键付清本月".equals(value)){
            tv.setSelected(true);
            listener = v -> openPayPage(body, v);
        } else {
            tv.setSelected(false);
            listener = null;
        }
        bindClick(tv, listener);

        tv = findViewById(R.id.tv_count);
        tv.setText(JsonUtil.getString(body, "unPaidCount"));

        List<JSONObject> orderList = JsonUtil.getObjectList(body, "orderList");
        View dataView = findViewById(R.id.ll_list_layout);
        View emptyView = findViewById(R.id.ll_empty);
        // An empty order list swaps the list container for the empty-state view; each branch shows
        // exactly one of the two.
        if (orderList.isEmpty()) {
            dataView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            LinearLayout ll = findViewById(R.id.ll_list);
            fillLayout(ll, R.layout.view_bill_order, orderList,
                    (item, order) -> bindOrderItem(item, order));
            dataView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 4013 && resultCode == Activity.RESULT_OK) {
            // Passing RESULT_OK upward lets a caller such as BillActivity, which starts this
            // screen with 4010, reload its own summary.
            setResult(Activity.RESULT_OK);
            loadBillDetail();
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        contentView = findViewById(R.id.ll_content);
        contentView.setVisibility(View.GONE);
        uid = getIntentString("UID");
        // If either extra is missing or blank, no request is made and the content stays hidden.
        if (uid == null || uid.trim().length() == 0) {
            return;
        }
        yearMonth = getIntentString("YEAR_MONTH");
        if (yearMonth == null || yearMonth.trim().length() == 0) {
            return;
        }
        loadBillDetail();
    }

}
