/*
 * Shows one moment in detail, loaded by the id passed in the intent. onCreate hides the error
 * view, the refresh view and the share button, then posts "moments/info"; on success setData fills
 * the author header, the image pager, the content, the tags, the location and either the like
 * count or a status text, and stores the share strings. The share button is shown only when the
 * response has canshare equal to 1, so share() reads the strings that setData stored. A like posts
 * "moments/like", and showLikeCount then removes the click handler, so each screen sends at most
 * one like.
 */
package net.rentavel.dfxy.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageHelper;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import net.RequestParams;
import net.rentavel.comm.ppgv.WordWrapView;
import net.rentavel.comm.wedgit.LooperViewPager;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

import share.ShareActivity;

public class MomentActivity extends ShareActivity {

    /**
     * Read from the "id" extra in onCreate and sent as the "id" parameter of both the detail
     * request and the like request.
     */
    private String id;

    /**
     * Assigned only in setData, so showLikeCount can only update it after a successful detail
     * load.
     */
    private TextView vLike;

    /**
     * These three share strings stay null until setData stores the shareTitle, shareContent and
     * shareUrl fields; share() passes them to the share dialog.
     */
    private String title;
    private String desc;
    private String url;

    /**
     * Share icon in the title bar; it starts hidden and is shown only by the canshare branch of
     * setData.
     */
    private View v_share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_moment);

        id = getIntentString("id");

        // Both overlays start hidden so that they appear only when the detail request fails.
        View errorView = findViewById(R.id.error);
        errorView.setVisibility(View.GONE);

        View refreshView = findViewById(R.id.center_refresh);
        refreshView.setVisibility(View.GONE);

        loadData(errorView,refreshView);

        View vi = findViewById(R.id.title);
        v_share = vi.findViewById(R.id.title_right_image);
        v_share.setVisibility(View.GONE);
        bindClick(v_share, this::share);
    }

    /**
     * errorView and refreshView come from onCreate. A failed request shows both over the content
     * and hides share.
     */
    private void loadData(View errorView,View refreshView){
        showLoading();
        RequestParams p = new RequestParams();
        p.putString("id", id);
        // Both branches call hideLoading, which closes the loading view that showLoading opened
        // just before the request.
        requestJsonWithRetry("moments/info", p, (code, message, data) -> {
            hideLoading();
            if (code == 0) {
                setData(data);
                refreshView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.VISIBLE);
                v_share.setVisibility(View.GONE);
            }
        });
    }

    //详情
    private void setData(JSONObject data){
        ImageView vi = findViewById(R.id.header_pic);
        ImageHelper.loadImage(this,vi, JsonUtil.getString(data,"avatar"));

        TextView vn = findViewById(R.id.author);
        vn.setText(JsonUtil.getString(data,"nickname"));

        TextView vt = findViewById(R.id.date_time);
        vt.setText(JsonUtil.getString(data,"date"));

        // Each pic object gives a "url" and a "ratio"; with no pics the pager is hidden.
        List<JSONObject>pics = JsonUtil.getObjectList(data,"pics");
        LooperViewPager vp = findViewById(R.id.viewpager);
        if(pics.isEmpty()){
            vp.setVisibility(View.GONE);
        }else{
            List<String> images = new ArrayList<>();
            float[] ratios = new float[pics.size()];
            // The images list and the ratios array are filled by the same index, so they stay
            // aligned: two pics give images [url0, url1] and ratios [ratio0, ratio1].
            for (int i = 0; i < pics.size(); i++) {
                JSONObject img = pics.get(i);
                images.add(JsonUtil.getString(img,"url"));
                ratios[i] = JsonUtil.getFloat(img,"ratio");
            }
            vp.setPointPosition(1);
            vp.setLooper(false);
            vp.setImages(images,ratios);
            // The preview gets the whole images list plus the tapped position, so it opens on the
            // same picture that was tapped.
            vp.setOnPagerClickListener(position -> startActivity(ImageHelper.createPreviewIntent(this, images,position)));
            vp.setVisibility(View.VISIBLE);
        }

        TextView vc = findViewById(R.id.content);
        vc.setText(JsonUtil.getString(data,"content"));

        List<String> tags = JsonUtil.getStringList(data,"tags");
        WordWrapView vg = findViewById(R.id.flowLayout);
        View vs = findViewById(R.id.line);
        // The separator line is hidden and shown together with the tag layout, so it never shows
        // without tags.
        if(tags.isEmpty()){
            vg.setVisibility(View.GONE);
            vs.setVisibility(View.GONE);
        }else{
            // Old children are removed first, so the layout holds only the tags from this
            // response.
            vg.removeAllViews();
            for (String tagName : tags) {
                View vItem = inflateLayout(vg, R.layout.i_label);
                // Each tag gets the prefix "# ", so a tag "travel" is shown as "# travel".
                String tag = "# " + tagName;
                TextView vt2 = vItem.findViewById(R.id.text);
                vt2.setText( tag);
                vg.addView(vItem);
            }
            vg.setVisibility(View.VISIBLE);
            vs.setVisibility(View.VISIBLE);
        }

        TextView vl = findViewById(R.id.location);
        vl.setText(JsonUtil.getString(data,"location"));

        vLike = findViewById(R.id.like_num);
        TextView vd = findViewById(R.id.delete);
        // When canshare is 1, the like count and the share button are shown and the delete view is
        // hidden. For any other value, the delete view shows the "status" text and the like count
        // and share button are hidden.
        if(1 == JsonUtil.getInt(data,"canshare")){
            vLike.setText(JsonUtil.getString(data,"likes"));
            boolean isLike = 1 == JsonUtil.getInt(data, "islike");
            // A click handler is bound only when the moment is not yet liked, so a liked moment
            // shows as selected and cannot be tapped.
            if(isLike){
                vLike.setSelected(true);
            }else {
                vLike.setSelected(false);
                bindClick(vLike,this::likeMoment);
            }
            vLike.setVisibility(View.VISIBLE);
            vd.setVisibility(View.GONE);

            v_share.setVisibility(View.VISIBLE);
        }else{
            vd.setText(JsonUtil.getString(data,"status"));
            vd.setVisibility(View.VISIBLE);
            vLike.setVisibility(View.GONE);

            v_share.setVisibility(View.GONE);

        }


        // The share strings are stored whatever canshare is; share() can only be reached when the
        // button is visible.
        title = JsonUtil.getString(data,"shareTitle" );
        desc = JsonUtil.getString(data,"shareContent");
        url = JsonUtil.getString(data,"shareUrl");
    }

    private void likeMoment(View v){
        RequestParams p = new RequestParams();
        p.putString("id",id);
        showLoading();
        requestJson("moments/like",p, (code, message, data) -> {
            hideLoading();
            if(code== 0){
                // On success the response carries the new total of likes, which replaces the shown
                // count.
                int likes = JsonUtil.getInt(data,"likes");
                showLikeCount(likes);
            }else{
                showErrorToast(message,"删除失败");
            }
        });

    }

    private void showLikeCount(int likes){
        vLike.setText(String.valueOf(likes));
        vLike.setSelected(true);
        //取消点赞点击事件
        bindClick(vLike,null);
    }

    private void share(View v){
        showShareDialog(title, desc, url,"分享工程师动态");
    }

    @Override
    public void onShareSuccess() {
        showToast("分享成功");
        dismissOverlays();
    }
}
