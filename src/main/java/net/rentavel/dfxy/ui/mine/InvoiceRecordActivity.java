/*
 * Shows the user's past invoice requests from invoice/lists through the pull-refresh base class,
 * one row each with time, status, company, count and amount; tapping a row opens
 * InvoiceRecordDetailActivity with the record's integer id.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;

import android.content.Intent;
import android.view.View;

import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class InvoiceRecordActivity extends PullRefreshListActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_record;
    }

    @Override
    public String getRequestTag() {
        return "invoice/lists";
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_record_invoice;
    }

    @Override
    public void bindItem(AdapterViewHolder holder, JSONObject item, int position) {
        // Every field is shown as the server's text, with no formatting here.
        holder.setText(R.id.text_time, JsonUtil.getString(item, "time"))
                .setText(R.id.text_status, JsonUtil.getString(item, "status"))
                .setText(R.id.text_company, JsonUtil.getString(item, "company"))
                .setText(R.id.text_num, JsonUtil.getString(item, "num"))
                .setText(R.id.text_invamt, JsonUtil.getString(item, "invamt"))
                .setOnClick(R.id.container_view, view -> openRecordDetail(item, view));
    }

    private void openRecordDetail(JSONObject item, View view) {
        // The id goes as an int extra, which the detail screen reads with getIntentInt.
        startActivity(new Intent(this, InvoiceRecordDetailActivity.class)
                .putExtra("id", JsonUtil.getInt(item, "id")));
    }
}
