/*
 * Lists the notices of one category: onBeforeLayout reads the "type" and "name" extras passed by
 * NoticeActivity and titles the head, and createParams adds that type to each "user/noticelist"
 * request. Each row shows time and content, with a red dot while "isread" is 0.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;

import net.RequestParams;
import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.biz.Head;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class NoticeListActivity extends PullRefreshListActivity {
    /**
     * Stays 0 until onBeforeLayout reads the intent extra.
     */
    private int type;

    @Override
    public String getRequestTag() {
        return "user/noticelist";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_notice_list;
    }

    @Override
    public RequestParams createParams() {
        RequestParams params = new RequestParams();
        params.putInt("type", type);
        return params;
    }

    @Override
    public void onBeforeLayout() {
        type = getIntentInt("type");
        Head head = findViewById(R.id.head);
        head.setTitle(getIntentString("name"));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.b_notice_list;
    }

    @Override
    public void bindItem(AdapterViewHolder cvh, JSONObject obj, int position) {
        cvh.setText(R.id.time, JsonUtil.getString(obj, "time"))
                .setText(R.id.notice_content, JsonUtil.getString(obj, "content"))
                .setVisible(R.id.red_dot, JsonUtil.getInt(obj, "isread") == 0);
    }
}
