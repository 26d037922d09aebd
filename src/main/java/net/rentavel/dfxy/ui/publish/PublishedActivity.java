/*
 * Confirmation screen shown after an order is published, started through start() with the order id
 * and number as extras. It shows the order number, a close button that opens HomeActivity with
 * "toHome" set, and a link that starts DetailActivity for a result. An OK result from the detail
 * screen closes this screen too.
 */
package net.rentavel.dfxy.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.HomeActivity;
import net.rentavel.dfxy.ui.order.DetailActivity;

public class PublishedActivity extends BaseActivity {

    /**
     * Compared only against results delivered to this activity.
     */
    private static final int REQUEST_ORDER_DETAIL = 2003;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result goes to the base class.
        if (requestCode == REQUEST_ORDER_DETAIL && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published);

        int orderId = getIntentInt("id");
        String orderNo = getIntentString("no");

        TextView orderNoView = (TextView) findViewById(R.id.tv_order_no);
        orderNoView.setText(orderNo);

        bindClick(findViewById(R.id.iv_close), this::onHomeClick);
        bindClick(findViewById(R.id.tv_order_detail), viewInner -> onDetailClick(orderId, viewInner));
    }

    private void onHomeClick(View view) {
        goHome();
    }

    private void onDetailClick(int orderId, View view) {
        startActivityForResult(DetailActivity.createIntent(PublishedActivity.this, orderId), REQUEST_ORDER_DETAIL);
    }

    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("toHome", true);
        startActivity(intent);
    }

    /**
     * Puts the "no" and "id" extras under the same keys that onCreate reads back.
     */
    public static void start(Context context, int id, String orderNo) {
        Intent intent = new Intent(context, PublishedActivity.class);
        intent.putExtra("no", orderNo);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}
