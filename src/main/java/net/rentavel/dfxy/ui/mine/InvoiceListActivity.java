/*
 * Lists orders that can be invoiced, loaded from invoice/index by the pull-refresh base class, and
 * lets the user pick several of them. Taps on rows and on the select-all area change
 * selectedOrders, and refreshSummary then redraws the rows, totals the picked amounts and updates
 * the select-all box. The request button opens InvoiceDetailActivity with the chosen order ids,
 * and a RESULT_OK from it reloads the list.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.comm.pulltorefresh.PageLoadCallback;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class InvoiceListActivity extends PullRefreshListActivity {
    /**
     * Holds the same JSONObject instances as the list; contains and remove compare by identity
     * because JSONObject does not override equals.
     */
    private final List<JSONObject> selectedOrders = new ArrayList<>();
    private List<JSONObject> availableOrders;
    private TextView totalText;
    private View selectAllBox;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_list;
    }

    @Override
    public String getRequestTag() {
        return "invoice/index";
    }

    @Override
    public void showList(int error, PageLoadCallback listener, List<JSONObject> result) {
        View bottomBar = findViewById(R.id.bottom_bar);
        int visibility;
        // Each new result replaces availableOrders and the selection is emptied below, so objects
        // from an older list cannot stay selected; an empty or null result hides the bottom bar.
        if (result != null && !result.isEmpty()) {
            availableOrders = result;
            visibility = View.VISIBLE;
        } else {
            availableOrders = new ArrayList<>();
            visibility = View.GONE;
        }
        bottomBar.setVisibility(visibility);
        listener.onDataLoaded(result);
        selectedOrders.clear();
        refreshSummary();
    }

    @Override
    public void onBeforeLayout() {
        View topBar = findViewById(R.id.top_bar);
        bindClick(topBar.findViewById(R.id.bt_option), view -> openInvoiceRecords(view));
        selectAllBox = findViewById(R.id.checkbox_all);
        totalText = findViewById(R.id.text_total);
        bindClick(findViewById(R.id.ll_select), view -> toggleSelectAll(view));

        View submitLayer = findViewById(R.id.ll_submit);
        bindClick(submitLayer, view -> onRequestClicked(view));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3302 is the request code requestInvoice uses; any other result goes to the base class.
        if (requestCode == 3302 && resultCode == Activity.RESULT_OK) {
            refreshList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_invoice_list;
    }

    @Override
    public void bindItem(AdapterViewHolder holder, JSONObject item, int position) {
        holder.setSelected(R.id.checkbox, selectedOrders.contains(item))
                .setText(R.id.text_time, JsonUtil.getString(item, "time"))
                .setText(R.id.text_no, JsonUtil.getString(item, "ordno"))
                .setText(R.id.text_title, JsonUtil.getString(item, "title"))
                .setText(R.id.text_money, JsonUtil.getString(item, "moneyText"))
                .setOnItemClick(view -> toggleOrderSelection(item, view));
    }

    private void requestInvoice() {
        if (selectedOrders.isEmpty()) {
            showToast("请选择开票订单");
            return;
        }
        // Joins each picked order's oid with commas in the order they were picked, e.g. oids 12,
        // 15 and 20 give "12,15,20".
        StringBuilder selectedIds = new StringBuilder();
        for (JSONObject item : selectedOrders) {
            if (selectedIds.length() > 0) {
                selectedIds.append(",");
            }
            selectedIds.append(JsonUtil.getString(item, "oid"));
        }
        startActivityForResult(new Intent(this, InvoiceDetailActivity.class).putExtra("ordids", selectedIds.toString()), 3302);
    }

    private void refreshSummary() {
        ((P2RListView) findViewById(getListViewId())).notifyDataChanged();
        float money = 0;
        for (JSONObject item : selectedOrders) {
            // Amounts are summed as float, e.g. 10.5 and 20 give 30.5 before formatting.
            money += JsonUtil.getFloat(item, "money");
        }
        totalText.setText(StringUtils.formatAmount(money));
        // Equal sizes are taken to mean every row is picked; with no rows the box is left as it
        // was.
        if (availableOrders != null && !availableOrders.isEmpty()) {
            selectAllBox.setSelected(selectedOrders.size() == availableOrders.size());
        }
    }

    private void toggleOrderSelection(JSONObject item, View view) {
        if (selectedOrders.contains(item)) {
            selectedOrders.remove(item);
        } else {
            selectedOrders.add(item);
        }
        refreshSummary();
    }

    private void openInvoiceRecords(View view) {
        startActivity(new Intent(this, InvoiceRecordActivity.class));
    }

    private void toggleSelectAll(View view) {
        if (availableOrders != null && !availableOrders.isEmpty()) {
            selectedOrders.clear();
            // The box's current state decides the action: if it is already selected the selection
            // stays cleared, otherwise every order is added.
            if (!selectAllBox.isSelected()) {
                selectedOrders.addAll(availableOrders);
            }
            refreshSummary();
        }
    }

    private void onRequestClicked(View view) {
        requestInvoice();
    }
}
