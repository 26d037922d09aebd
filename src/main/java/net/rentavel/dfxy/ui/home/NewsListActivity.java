/*
 * Pull-to-refresh list fetched from "index/order" in JSON mode; each row is filled with six text
 * fields copied from the row's JSON, and rows get no click handling.
 */
package net.rentavel.dfxy.ui.home;

import app.util.JsonUtil;

import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class NewsListActivity extends PullRefreshListActivity {

    @Override
    public String getRequestTag() {
        return "index/order";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_news_list;
    }

    @Override
    public boolean isJsonMode() {
        return true;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.i_news;
    }

    @Override
    public void bindItem(AdapterViewHolder holder, JSONObject data, int position) {
        // The field names differ from the view ids: "time" goes to left_top, "title" to from,
        // "devtype" to owner and "whichday" to about_date_time.
        holder.setText(R.id.news_status, JsonUtil.getString(data,"status"))//状态
                .setText(R.id.left_top,JsonUtil.getString(data,"time"))
                .setText(R.id.from,JsonUtil.getString(data,"title"))
                .setText(R.id.owner,JsonUtil.getString(data,"devtype"))//适用设备
                .setText(R.id.news_place,JsonUtil.getString(data,"place"))
                .setText(R.id.about_date_time,JsonUtil.getString(data,"whichday"));//日期/星期/时间

    }
}
