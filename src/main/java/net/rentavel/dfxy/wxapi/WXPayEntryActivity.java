/*
 * Receives WeChat's answers to a payment: a WeChat API built from the app id hands the launch
 * intent to onReq or onResp, and a confirmed pay answer only sets PayActivity's wxPayPending flag
 * before the screen closes.
 */
package net.rentavel.dfxy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.order.PayActivity;

/**
 * WeChat answers a payment here. A successful payment is left for PayActivity to see on resume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent carries no WeChat message, so no callback
        // will come and the screen closes at once.
        if (!WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id)).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or failed payments, and answers of other types, leave the flag untouched.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PayActivity.wxPayPending = true;
        }
        finish();
    }
}
