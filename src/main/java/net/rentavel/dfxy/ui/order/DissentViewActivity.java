/*
 * Read-only view of the dissent filed on one order. onCreate hides the record container and
 * requests order/viewDissent with the oid extra. onDissentLoaded fills five text fields from the
 * reply and reveals the container only on code 0. On failure the container stays hidden and only a
 * toast appears.
 */
package net.rentavel.dfxy.ui.order;

import app.util.JsonUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class DissentViewActivity  extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dfxy_track);

        int oid = getIntentInt("oid");
        // The container is passed into the callback rather than kept in a field.
        View dt_container = findViewById(R.id.dfxy_history_item);

        dt_container.setVisibility(View.GONE);

        showLoading();

        RequestParams pm = new RequestParams();
        pm.putInt("oid", oid);

        this.requestJson("order/viewDissent", pm
                                      ,(code, msg, data) -> onDissentLoaded(dt_container, code, msg, data));
    }

    private void onDissentLoaded(View container, int code, String msg, JSONObject data) {
        hideLoading();
        if (code == 0) {
            bindDissent(data);
            container.setVisibility(View.VISIBLE);
        } else {
            //exception api call.
            showErrorToast(msg, "接口异常");
        }
    }

 

    /**
     * Called only on success, so the fields are written before the container becomes visible.
     */
    private void bindDissent(JSONObject data) {
        // 异议申请时间
        ((TextView)findViewById(R.id.dfxy_dissent_time))
            .setText(JsonUtil.getString(data, "time"));

        // 异议类型
        ((TextView)findViewById(R.id.dfxy_dissent_type))
            .setText(JsonUtil.getString(data, "title"));

        // 详细描述
        ((TextView)findViewById(R.id.text_content))
            .setText(JsonUtil.getString(data, "content"));

        // 状态
        ((TextView)findViewById(R.id.text_status))
            .setText(JsonUtil.getString(data, "status"));

        // 客服回复：
        ((TextView)findViewById(R.id.dfxy_dissent_service))
            .setText(JsonUtil.getString(data, "resp"));
    }
}
