/*
 * Customer-service menu. onCreate binds three rows that open the feedback, invoice list and
 * dissent list screens. A fourth row asks to dial the service number through confirmDial, and its
 * label is recolored with the tab_on color.
 */
package net.rentavel.dfxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

/**
 * 客服服务
 */
public class CSActivity extends BaseActivity {
    private void openFeedback(View  v) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private void openInvoiceList(View  v) {
        startActivity(new Intent(this, InvoiceListActivity.class));
    }
    private void openDissentList(View  v) {
        startActivity(new Intent(this, DissentListActivity.class));
    }

    private void callService(View  v) {
        confirmDial("000000000000");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cs);
        bindClick(findViewById(R.id.ll_feedback), v -> openFeedback(v));
        bindClick(findViewById(R.id.ll_invoice), v -> openInvoiceList(v));
        bindClick(findViewById(R.id.ll_dissent), v -> openDissentList(v));
        // The call row is an included layout, so its label is looked up inside that row before
        // being recolored.
        View item = findViewById(R.id.view_call_service);
        TextView tv = item.findViewById(R.id.tv_label);
        int textColor = getResources().getColor(R.color.tab_on);
        tv.setTextColor(textColor);
        bindClick(item, v -> callService(v));
    }
}
