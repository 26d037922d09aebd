package pay;

import app.util.JsonUtil;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Map;

/**
 * Hands a payment that the server prepared to WeChat or Alipay.
 */
public class PayHelper {

    /**
     * data holds WeChat's app-pay fields: partnerid, prepayid, package, noncestr, timestamp, sign.
     * WeChat answers through WXPayEntryActivity.
     */
    public static void wxPay(Activity activity, String appId, JSONObject data) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = JsonUtil.getString(data, "partnerid");
        req.prepayId = JsonUtil.getString(data, "prepayid");
        req.packageValue = JsonUtil.getString(data, "package");
        req.nonceStr = JsonUtil.getString(data, "noncestr");
        req.timeStamp = JsonUtil.getString(data, "timestamp");
        req.sign = JsonUtil.getString(data, "sign");
        api.sendReq(req);
    }

    /**
     * data holds the signed order string as "orderInfo". Alipay's answer is waited for off the
     * main thread; the callback runs on the main thread, paid only for Alipay's status 9000.
     */
    public static void alipay(Activity activity, JSONObject data, PayCallback callback) {
        String orderInfo = JsonUtil.getString(data, "orderInfo");
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            boolean paid = "9000".equals(result.get("resultStatus"));
            activity.runOnUiThread(() -> callback.onResult(paid));
        }).start();
    }

    public interface PayCallback {
        void onResult(boolean paid);
    }
}
