/*
 * Shows the yearly bill summary for one company account and lets the user change year, switch
 * company or open a month's detail. onCreate reads the UID extra and calls loadBill, which posts
 * uid and the optional selectedYear to bill/index. On success, bindBillData fills the header, year
 * tabs, month list and staff phone, then reveals the content. Year tabs and company switches
 * update uid or selectedYear and call loadBill again. A detail screen that returns RESULT_OK
 * triggers a plain reload.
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

import org.json.JSONObject;

/**
 * 账单列表页
 */
public class BillActivity extends BaseActivity {

    /**
     * Hidden in onCreate and shown only after a successful load, so a half-filled layout is never
     * visible.
     */
    private View contentView;
    private String uid;

    /**
     * Null until a year tab is picked. While it is null or blank, loadBill sends no year and the
     * server decides which year to return.
     */
    private String selectedYear;
    /**
     * Both year tabs and both pay-off markers behave the same way: they remember the tapped year
     * and reload the whole page for it.
     */
    private void selectNextYearPayoff(String year, View  v) {
        this.selectedYear = year;
        loadBill();
    }
    private void selectNextYear(String year, View  v) {
        this.selectedYear = year;
        loadBill();
    }
    /**
     * Opens one month's detail for the current company. Request code 4010 is matched in
     * onActivityResult, so a detail that reports RESULT_OK refreshes this summary.
     */
    private void openBillDetail(String ym, View  v) {
        Intent intent = new Intent(BillActivity.this, BillDetailActivity.class);
        intent.putExtra("UID", this.uid);
        intent.putExtra("YEAR_MONTH", ym);
        startActivityForResult(intent, 4010);
    }

    private void bindYearItem(String year, View rootView, JSONObject item) {
        String month = JsonUtil.getString(item, "month");
        TextView tv = rootView.findViewById(R.id.tv_month);
        tv.setText(month);

        tv = rootView.findViewById(R.id.tv_money);
        tv.setText(JsonUtil.getString(item, "money"));

        String status = JsonUtil.getString(item, "status");
        // A row is marked selected while the month still needs payment. Status 已付清 or 无需付款 gives
        // false; any other status, including null, gives true.
        rootView.setSelected(!("已付清".equals(status) || "无需付款".equals(status)));

        tv = rootView.findViewById(R.id.tv_status);
        tv.setText(status);
        // Concatenated with no separator, so the detail key is exactly the year text followed by
        // the month text as the server sent them.
        String ym = year + month;
        bindClick(rootView, v -> openBillDetail(ym, v));
    }
    private void dialPhone(String phone, View  v) {
        confirmDial(phone);
    }

    private void showCompanyList(List<JSONObject> list) {
        // The last entry is taken as the current company and gets the check mark in the popup.
        // This method is reached only through the company button, which bindBillData binds only
        // when the list has more than one entry.
        JSONObject selected = list.get(list.size() - 1);
        String uid = JsonUtil.getString(selected, "uid");
        showMaskDefault(R.layout.mask_company, R.id.ll_mask,
                rootView -> showCompanyPopup(list, uid, rootView));
    }

    private void bindBillData(JSONObject body) {
        String value;
        TextView tv;
        tv = findViewById(R.id.tv_company);
        tv.setText(JsonUtil.getString(body, "company"));

        tv = findViewById(R.id.tv_companyBubble);
        value = JsonUtil.getString(body, "companyBubble");
        // A null, empty or whitespace-only bubble hides the view instead of showing an empty
        // badge.
        if (value == null || value.trim().length() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(value);
            tv.setVisibility(View.VISIBLE);
        }

        View btn = findViewById(R.id.btn_companyList);
        View icon = findViewById(R.id.iv_company);
        List<JSONObject> companyList = JsonUtil.getObjectList(body, "companyList");
        View.OnClickListener listener;
        // With zero or one company there is nothing to switch to, so the dropdown icon is hidden
        // and a null listener is bound to the button.
        if (companyList.size() <= 1) {
            icon.setVisibility(View.GONE);
            listener = null;
        } else {
            icon.setVisibility(View.VISIBLE);
            listener = v -> onCompanyClick(companyList, v);
        }
        bindClick(btn, listener);

        String year = JsonUtil.getString(body, "year");

        tv = findViewById(R.id.tv_totalMoney);
        tv.setText(JsonUtil.getString(body, "totalMoney"));

        tv = findViewById(R.id.tv_billCount);
        tv.setText(JsonUtil.getString(body, "billCount"));

        tv = findViewById(R.id.tv_year1);
        tv.setText(year);

        tv = findViewById(R.id.tv_money1);
        tv.setText(JsonUtil.getString(body, "yearMoney"));

        View payOffView;
        boolean show;
        // The previous-year tab appears only when prevYearClick is 1. Inside that branch, the
        // pay-off marker is hidden when prevYearPayoff is 1 and shown otherwise. Both the tab and
        // the marker reload the page for prevYear.
        show = JsonUtil.getInt(body, "prevYearClick") == 1;
        payOffView = findViewById(R.id.tv_prevYearPayOff);
        tv = findViewById(R.id.tv_prevYear);
        if(show){
            String prevYear = JsonUtil.getString(body, "prevYear");
            tv.setText(prevYear);
            tv.setVisibility(View.VISIBLE);
            show = JsonUtil.getInt(body, "prevYearPayoff") == 1;
            if(show){
                payOffView.setVisibility(View.GONE);
            }else{
                payOffView.setVisibility(View.VISIBLE);
                bindClick(payOffView, v -> selectPrevYearPayoff(prevYear,v));
            }
            bindClick(tv, v -> selectPrevYear(prevYear,v));
        }else {
            // INVISIBLE rather than GONE keeps the tab's space in the layout.
            tv.setVisibility(View.INVISIBLE);
            payOffView.setVisibility(View.GONE);
        }


        tv = findViewById(R.id.tv_year2);
        tv.setText(year);

        // Mirrors the previous-year block above, using the nextYear keys.
        tv = findViewById(R.id.tv_nextYear);
        show = JsonUtil.getInt(body, "nextYearClick") == 1;
        payOffView = findViewById(R.id.tv_nextYearPayOff);
        if(show){
            String nextYear = JsonUtil.getString(body, "nextYear");
            tv.setText(nextYear);
            tv.setVisibility(View.VISIBLE);
            show = JsonUtil.getInt(body, "nextYearPayoff") == 1;
            if(show){
                payOffView.setVisibility(View.GONE);
            }else{
                payOffView.setVisibility(View.VISIBLE);
                bindClick(payOffView, v -> selectNextYearPayoff(nextYear,v));
            }
            bindClick(tv, v -> selectNextYear(nextYear,v));
        }else{
            tv.setVisibility(View.INVISIBLE);
            payOffView.setVisibility(View.GONE);
        }

        LinearLayout ll = findViewById(R.id.ll_yearList);
        // Each month row gets the page-level year, so its tap can build the year-month key for the
        // detail screen.
        fillLayout(ll, R.layout.view_bill_year, JsonUtil.getObjectList(body, "yearList"),
                (rootView, item) -> bindYearItem(year, rootView, item));

        View yourPhoneLayout = findViewById(R.id.ll_yourPhone);

        // The phone number is read from the key tv_staffMobile. A blank value hides the contact
        // row and binds no listener to it.
        String staffMobile = JsonUtil.getString(body, "tv_staffMobile");
        if(staffMobile == null || staffMobile.trim().length() == 0){
            yourPhoneLayout.setVisibility(View.INVISIBLE);
        } else {
            bindClick(yourPhoneLayout, v -> dialPhone(staffMobile, v));
            yourPhoneLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading indicator and requests bill/index with retry. The callback hides the
     * loader first. Result code 0 binds the data and reveals the content; any other code only
     * shows the server message and leaves earlier content as it was.
     */
    private void loadBill() {
        showLoading();
        RequestParams params = new RequestParams();
        params.putString("uid", uid);
        String year = selectedYear;
        // A blank selectedYear is left out of the request rather than sent empty.
        if(year != null && year.trim().length() > 0)
            params.putString("year", selectedYear);
        requestJsonWithRetry("bill/index", params, (resultCode, resultMsg, resultBody) -> {
            hideLoading();
            if (resultCode == 0) {
                bindBillData(resultBody);
                contentView.setVisibility(View.VISIBLE);
            } else {
                showToast(resultMsg);
            }
        });
    }

    /**
     * Builds one popup row. Its check mark shows only when the row's uid equals selectedUid, and
     * tapping the row switches to that company.
     */
    private void bindCompanyItem(String selectedUid, View rootView, JSONObject item) {
        String uid = JsonUtil.getString(item, "uid");
        String company = JsonUtil.getString(item, "company");
        TextView tv = rootView.findViewById(R.id.tv_companyName);
        tv.setText(company);
        bindClick(rootView, v -> switchCompany(uid, v));
        boolean showIcon = (selectedUid != null && selectedUid.equals(uid));
        View icon = rootView.findViewById(R.id.iv_flag);
        icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
    }
    private void closeCompanyPopup(View  v) {
        dismissOverlays();
    }
    private void showCompanyPopup(List<JSONObject> list, String selectedUid, View rootView) {
        LinearLayout ll = rootView.findViewById(R.id.ll_companies);
        fillLayout(ll, R.layout.view_company, list,
                (itemView, item) -> bindCompanyItem(selectedUid, itemView, item));
        View btn = rootView.findViewById(R.id.btn_close);
        bindClick(btn, v -> closeCompanyPopup(v));
    }

    private void switchCompany(String uid, View  v) {
        // Closes the popup first, then clears selectedYear so the new company opens on the
        // server's default year rather than the old company's year.
        dismissOverlays();
        this.uid = uid;
        selectedYear = null;
        loadBill();
    }

    private void onCompanyClick(List<JSONObject> list, View  v) {
        showCompanyList(list);
    }
    private void selectPrevYearPayoff(String year, View  v) {
        this.selectedYear = year;
        loadBill();
    }
    private void selectPrevYear(String year, View  v) {
        this.selectedYear = year;
        loadBill();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK return from the detail screen started with 4010 reloads; other results
        // go to the base class.
        if (requestCode == 4010 && resultCode == Activity.RESULT_OK) {
            loadBill();
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        contentView = findViewById(R.id.ll_content);
        contentView.setVisibility(View.GONE);
        uid = getIntentString("UID");
        // Without a UID no request is made and the content stays hidden.
        if (uid == null || uid.trim().length() == 0) {
            return;
        }
        loadBill();
    }

}
