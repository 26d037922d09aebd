/*
 * Shows one invoice request read from invoice/detail for the id passed in the intent. onCreate
 * hides the content and sends the request; onDetailLoaded fills every view through showDetail and
 * only then reveals the content, while a failure leaves it hidden and shows a toast.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class InvoiceRecordDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail_2);
        // The id is the int extra set by the record list and is sent unchanged in the request.
        int id = getIntentInt("id");

        View container = findViewById(R.id.container_view);
        container.setVisibility(View.GONE);
        RequestParams rp = new RequestParams();
        rp.putInt("id", id);
        requestJsonWithRetry("invoice/detail", rp, (error, msg, data) -> onDetailLoaded(container, error, msg, data));
    }

    private void onDetailLoaded(View container, int error, String msg, JSONObject data) {
        if (error == 0) {
            showDetail(data);
            container.setVisibility(View.VISIBLE);
        } else {
            showErrorToast(msg, "数据异常");
        }
    }

    /**
     * Static because it only touches the given row, filling the order number and fee of one
     * orderList entry.
     */
    private static void bindOrderRow(View row, JSONObject jo) {
        ((TextView) row.findViewById(R.id.text_no)).setText(JsonUtil.getString(jo, "ordno"));
        ((TextView) row.findViewById(R.id.text_fee)).setText(JsonUtil.getString(jo, "ordfee"));
    }

    private void showDetail(JSONObject jo) {
        String status = JsonUtil.getString(jo, "status");
        TextView statusView = findViewById(R.id.text_status);
        statusView.setText(status);
        // The status view is selected only for one exact status text, which the layout can style
        // differently; any other status leaves it unselected.
        statusView.setSelected("已开票".equals(status));

        ((TextView) findViewById(R.id.text_time)).setText(JsonUtil.getString(jo, "time"));
        ((TextView) findViewById(R.id.text_invamt)).setText(JsonUtil.getString(jo, "invamt"));
        LinearLayout orderListLayout = findViewById(R.id.ll_order_list);
        // fillLayout receives the row layout, the orderList objects and bindOrderRow as the binder
        // for each row.
        fillLayout(orderListLayout, R.layout.item_invoice_order_info, JsonUtil.getObjectList(jo, "orderList"), (orderView, order) -> bindOrderRow(orderView, order));
        ((TextView) findViewById(R.id.text_invno)).setText(JsonUtil.getString(jo, "invnos"));
        ((TextView) findViewById(R.id.text_invtype)).setText(JsonUtil.getString(jo, "invtype"));
        ((TextView) findViewById(R.id.text_company)).setText(JsonUtil.getString(jo, "company"));
        ((TextView) findViewById(R.id.text_cn_id)).setText(JsonUtil.getString(jo, "creditsno"));
        ((TextView) findViewById(R.id.text_address)).setText(JsonUtil.getString(jo, "regaddr"));
        ((TextView) findViewById(R.id.text_tel)).setText(JsonUtil.getString(jo, "regtel"));
        ((TextView) findViewById(R.id.text_bank)).setText(JsonUtil.getString(jo, "bankname"));
        ((TextView) findViewById(R.id.text_cn_no)).setText(JsonUtil.getString(jo, "bankcard"));
        ((TextView) findViewById(R.id.text_name)).setText(JsonUtil.getString(jo, "idname"));
        ((TextView) findViewById(R.id.text_info_tel)).setText(JsonUtil.getString(jo, "phone"));
        ((TextView) findViewById(R.id.text_mail_address)).setText(JsonUtil.getString(jo, "address"));
        ((TextView) findViewById(R.id.text_post_no)).setText(JsonUtil.getString(jo, "exno"));
    }
}
