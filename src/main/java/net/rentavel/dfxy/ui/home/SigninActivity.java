/*
 * Shows a daily sign-in card. initViews hides the content, calls user/signin with retry, and on
 * success fills the card, reports the sign and share state, then reveals it. Sharing captures the
 * card area into a bitmap and shows it in an overlay whose four buttons share that same bitmap
 * with different style numbers. onShareSuccess clears the pending label, closes the overlay and
 * reports user/shareok.
 */
package net.rentavel.dfxy.ui.home;

import app.util.AndroidUtil;
import app.util.ImageHelper;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import share.ShareActivity;
import net.RequestParams;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class SigninActivity extends ShareActivity {
    private TextView shareStatusView;
    private ImageView posterView;
    
    /**
     * Stays null until initViews runs; handleSigninResult checks it before showing the content.
     */
    private View rootView = null;
    
    private void onShareClick(View view){
		loadPoster();
	}
	
	/**
	 * Every selector shares the captured bitmap unchanged; only the style number passed differs.
	 */
	private void selectStyle0(Bitmap bitmap,View root){
		shareImage(bitmap,0);
	}
	
	private void selectStyle1(Bitmap bitmap,View root){
		shareImage(bitmap,1);
	}
	
	private void selectStyle901(Bitmap bitmap,View root){
		shareImage(bitmap,901);
	}
	
	private void selectStyle902(Bitmap bitmap,View root){
		shareImage(bitmap,902);
	}
    
    private void initPosterView(Bitmap bitmap, View block) {
        posterView = block.findViewById(R.id.poster);
        // Sets the poster's height to the screen width minus 50dp; the width itself is left
        // unchanged.
        int width = AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(50.0F);
        AndroidUtil.setViewHeight(posterView, width);
        bindClick(block.findViewById(R.id.bg0), v -> selectStyle0(bitmap, v));
        bindClick(block.findViewById(R.id.bg1), v -> selectStyle1(bitmap, v));
        bindClick(block.findViewById(R.id.bg901), v -> selectStyle901(bitmap, v));
        bindClick(block.findViewById(R.id.bg902), v -> selectStyle902(bitmap, v));
        showPoster(bitmap);
    }

    /**
     * posterView exists only after the overlay has been inflated, so loadPoster's direct call does
     * nothing on the first share.
     */
    private void showPoster(Bitmap bitmap) {
        if(null!=posterView){
			posterView.setImageBitmap(bitmap);
		}
    }

    //显示签到
    private void showSignStatus(JSONObject data){
        String signmsg=JsonUtil.getString(data,"signmsg");
		if(!StringUtils.isEmpty(signmsg)){
			showToast(signmsg);
		}
		shareStatusView = findViewById(R.id.shareok);
        // Only "1" counts as shared and clears the label; any other or missing value shows the
        // pending text.
        boolean shareok = "1".equals(JsonUtil.getString(data, "shareok"));
        shareStatusView.setText(shareok?"":"待完成");
    }

    //填充签到卡片
    protected void fillSigninInfo(JSONObject data){
        // The card's height is set equal to this width; for example 1080 px minus 30dp at 3x
        // density (90 px) gives 990.
        int width = AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(30.0F); // 屏幕宽度-间距
        RelativeLayout poster = findViewById(R.id.layout_share);
        AndroidUtil.setViewHeight(poster, width);
        ImageHelper.loadImage(this, findViewById(R.id.img_tx), JsonUtil.getString(data, "pic"));
        ImageHelper.loadImage(this, findViewById(R.id.img_logo), JsonUtil.getString(data, "epslogo")); // logo
        ((TextView)findViewById(R.id.year)).setText(JsonUtil.getString(data, "year"));
        ((TextView)findViewById(R.id.month)).setText(JsonUtil.getString(data, "month"));
        ((TextView)findViewById(R.id.day)).setText(JsonUtil.getString(data, "day"));
        ((TextView)findViewById(R.id.quot)).setText(JsonUtil.getString(data, "words"));
        ((TextView)findViewById(R.id.digest)).setText(JsonUtil.getString(data, "dftext"));
        ImageHelper.loadImage(this, findViewById(R.id.img_qrcode), JsonUtil.getString(data, "qrcode2")); // 二维码
    }
    
    //处理签到结果
    private void handleSigninResult(int code,String msg,JSONObject data){
        if (code == 0) {
			fillSigninInfo(data);
			showSignStatus(data);
            if(null!=rootView){
				rootView.setVisibility(View.VISIBLE);
			}
        } else {
            showErrorToast(msg, "获取数据失败");
        }
    }
    
    protected void initViews() {
        setContentView(R.layout.activity_signin);
        rootView = findViewById(R.id.content);
        rootView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        requestJsonWithRetry("user/signin", params,(code,msg,data)->handleSigninResult(code,msg,data));
        bindClick(findViewById(R.id.btn_share), v -> onShareClick(v));
    }
    
    protected void loadPoster() {
        View contentView = findViewById(R.id.capture_area);
        // The bitmap is taken from the visible card area, so it reflects whatever fillSigninInfo
        // last drew.
        Bitmap bitmap = captureView(contentView); 
        showMaskDefault(R.layout.picker_share, R.id.posterLayout, view -> initPosterView(bitmap, view));
        showPoster(bitmap);
    }

    @Override
    public void onShareSuccess(){
        // Each step has its own try, so a failure updating the label does not stop the toast, the
        // overlay close or the report.
        try{
			if(null!=shareStatusView){
				shareStatusView.setText("");
			}
		}catch(Exception ex){}
		try{
			showToast("分享成功");
			dismissOverlays();
			RequestParams params = new RequestParams();
			requestSimple("user/shareok", params);
		}catch(Exception ex){}    
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(); 
    }
}
