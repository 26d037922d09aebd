/*
 * Loads an order's payment summary, lets the user pick WeChat Pay or Alipay, fetches payment
 * parameters for that channel and hands them to PayHelper. onCreate sends "order/pay" with either
 * an order number or a uid and yearMonth pair, and a successful reply fills the screen through
 * showOrderInfo, which also binds the channel rows and the submit button. Submitting calls
 * requestPay, which picks one of four endpoints from the same order-or-bill choice plus payType,
 * and onPayParamsLoaded then starts the payment. Alipay reports back through onPayResult, while
 * WeChat completion is read from the static wxPayPending flag in onResume. Either success path
 * sets RESULT_OK and finishes.
 */
package net.rentavel.dfxy.ui.order;

import pay.PayHelper;
import app.util.AndroidUtil;
import app.util.JsonUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    // Checked on resume to complete a WeChat payment that was started from this screen.
    public static boolean wxPayPending = false;

    /**
     * A value of 1 selects WeChat Pay and any other value selects Alipay. It starts at 1 to match
     * the WeChat row that showOrderInfo preselects.
     */
    private int payType = 1;
    /**
     * A non-blank orderNo selects the single-order endpoints. Otherwise uid and yearMonth identify
     * a bill, and those two are read from the intent only in that case.
     */
    private String orderNo;
    private String uid;
    private String yearMonth;

    /**
     * The content view stays hidden until code 0 arrives, so the payment controls cannot be used
     * before the summary is bound.
     */
    private void onPayInfoLoaded(View contentView, int code, String message, JSONObject json) {
        hideLoading();
        if (code == 0) {
            showOrderInfo(json);
            contentView.setVisibility(View.VISIBLE);
        } else {
            showErrorToast(message, "获取付款信息失败");
        }
    }

    private void onPayResult(boolean success) {
        if (success) {
            onPaySuccess();
        } else {
            showToast("支付失败");
        }
    }

    private void onPayParamsLoaded(int code, String message, JSONObject json) {
        if (code == 0) {
            if (payType == 1) {
                // Cleared before the WeChat payment is launched so that a leftover true value is
                // not taken by onResume as this payment's result.
                wxPayPending = false;
                PayHelper.wxPay(PayActivity.this, "YOUR_WECHAT_APP_ID", json);
            } else {
                PayHelper.alipay(PayActivity.this, json, this::onPayResult);
            }
        } else {
            showToast("获取支付信息失败");
        }
    }

    private void selectWxPay(View wxPayView, View aliPayView, View view) {
        wxPayView.setSelected(true);
        aliPayView.setSelected(false);
        payType = 1;
    }

    private void selectAlipay(View aliPayView, View wxPayView, View view) {
        aliPayView.setSelected(true);
        wxPayView.setSelected(false);
        payType = 2;
    }

    private void copyBankCard(String bankCard, View view) {
        AndroidUtil.copyToClipboard(PayActivity.this, bankCard);
        showToast("已复制：\n" + bankCard);
    }

    private void onSubmitClick(View view) {
        requestPay();
    }

    private void onPaySuccess() {
        showToast("支付成功");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Repeats onCreate's blank check on orderNo so that parameters go to the endpoint family
     * matching how the summary was loaded. For example, an orderNo of "  " with payType 2 posts
     * uid and yearMonth to "paybill/alipay".
     */
    private void requestPay() {
        RequestParams params = new RequestParams();
        String requestTag;
        if (orderNo != null && orderNo.trim().length() != 0) {
            requestTag = payType == 1 ? "pay/wxpay" : "pay/alipay";
            params.putString("ordno", orderNo);
        } else {
            requestTag = payType == 1 ? "paybill/wxpay" : "paybill/alipay";
            params.putString("uid", uid);
            params.putString("yearMonth", yearMonth);
        }
        requestJson(requestTag, params, this::onPayParamsLoaded);
    }

    private void showOrderInfo(JSONObject json) {
        ((TextView) findViewById(R.id.tv_order_count)).setText(JsonUtil.getString(json, "orderCount"));
        ((TextView) findViewById(R.id.tv_ordfee)).setText(JsonUtil.getString(json, "ordfee"));
        ((TextView) findViewById(R.id.tv_payFee)).setText(JsonUtil.getString(json, "payfee"));

        View wxPayView = findViewById(R.id.ll_wx_pay);
        View aliPayView = findViewById(R.id.ll_alipay);
        // Preselected so that the highlighted row agrees with payType's initial value of 1.
        wxPayView.setSelected(true);
        bindClick(wxPayView, view -> selectWxPay(wxPayView, aliPayView, view));
        bindClick(aliPayView, view -> selectAlipay(aliPayView, wxPayView, view));

        // The card number is read once, when the summary binds, and every tap on the bank row
        // copies that captured value.
        String bankCard = JsonUtil.getString(json, "bankcard");
        bindClick(findViewById(R.id.rl_bankno), view -> copyBankCard(bankCard, view));

        bindClick(findViewById(R.id.fab_submit), this::onSubmitClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        View contentView = findViewById(R.id.sv_pay);
        contentView.setVisibility(View.GONE);

        orderNo = getIntentString("ordno");
        RequestParams params = new RequestParams();
        if (orderNo != null && orderNo.trim().length() != 0) {
            params.putString("ordno", orderNo);
        } else {
            uid = getIntentString("uid");
            yearMonth = getIntentString("yearMonth");
            params.putString("uid", uid);
            params.putString("yearMonth", yearMonth);
        }

        showLoading();
        requestJson("order/pay", params, (code, message, json) -> onPayInfoLoaded(contentView, code, message, json));
    }

    @Override
    protected void onResume() {
        // The flag is static and shared by every instance, so it is cleared right after
        // onPaySuccess. Otherwise a later PayActivity would also report success on resume.
        if (wxPayPending) {
            onPaySuccess();
            wxPayPending = false;
        }
        super.onResume();
    }
}
