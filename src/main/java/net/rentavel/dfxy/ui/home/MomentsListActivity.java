/*
 * Pull-to-refresh list of moments, fetched from "moments/index" in JSON mode. bindItem fills each
 * row with the cover, content, avatar, author and like count. Tapping a row opens MomentActivity
 * with that row's id, under request code 4443. When that request code comes back with RESULT_OK,
 * the list calls finishLoadMore and skips the superclass result handling.
 */
package net.rentavel.dfxy.ui.home;

import android.content.Intent;
import android.view.View;

import app.util.JsonUtil;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class MomentsListActivity extends PullRefreshListActivity {

    private void openMomentDetail(String id,View v){
        Intent i = new Intent(this,MomentActivity.class);
        i.putExtra("id",id);
        // This request code must match the check in onActivityResult, or a result from the detail
        // screen falls through to the superclass.
        startActivityForResult(i, 4443);
    }
    @Override
    public String getRequestTag() {
        return "moments/index";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_moments_list;
    }

    @Override
    public boolean isJsonMode() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 4443 together with RESULT_OK is handled here; every other combination goes
        // to super.
        if(4443 == requestCode){
            if(RESULT_OK == resultCode) {
                finishLoadMore();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.i_moment;
    }

    @Override
    public void bindItem(AdapterViewHolder holder, JSONObject data, int position) {
        View item = holder.getItemView();
        // The id is read for each bind and captured in the click lambda, so a recycled row opens
        // the moment it is showing now.
        String id = JsonUtil.getString(data,"id");
        // The author line is filled from the "idname" field, not from "nickname" as the detail
        // screen does.
        holder.setImageUrlWithPlaceholder(R.id.tile_bg,JsonUtil.getString(data,"cover"),BaseActivity.fiveDp)
                .setText(R.id.content,JsonUtil.getString(data,"content"))
                .setImageUrl(R.id.header_pic,JsonUtil.getString(data,"avatar"))//头像
                .setText(R.id.author,JsonUtil.getString(data,"idname"))
                .setText(R.id.moment_likes,JsonUtil.getString(data,"likes"));

        bindClick(item,v -> openMomentDetail(id,v));

    }

}
