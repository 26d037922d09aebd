/*
 * Shows an optional ad image, passed as "pic", with a three-second skip countdown before the
 * launch screen closes. The isActive flag makes every exit path act once and stops pending
 * countdown ticks. onCreate sets it, and finishLaunch, onDestroy and back clear it. If a "url"
 * extra exists, tapping the image opens it in WebActivity and sets adOpened. The countdown then no
 * longer closes the screen; onResume does when the user returns.
 */
package net.rentavel.dfxy.ui.front;

import app.util.ImageHelper;
import app.util.StringUtils;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppConfig;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

/**
 * 启动页
 */
public class LaunchActivity extends BaseActivity {

    /** 倒计时秒数 */
    private int countdownSeconds = 3;
    /** 界面是否活跃 */
    private boolean isActive = false;
    /** 是否已打开广告 */
    private boolean adOpened = false;
    /** 跳过按钮文本 */
    private TextView skipText;

    // ==================== 生命周期 ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        ImageView bannerImage = findViewById(R.id.banner_image);
        skipText = findViewById(R.id.btn_skip);

        String adUrl = getIntentString("url");
        String adImage = getIntentString("pic");
        isActive = true;

        // 无广告图片时直接进入
        if (StringUtils.isEmpty(adImage)) {
            // With no image the screen closes at once and no countdown is ever scheduled.
            finishLaunch();
            return;
        }

        ImageHelper.loadImage(this, bannerImage, adImage);

        // 点击广告图片打开广告页
        if (!StringUtils.isEmpty(adUrl)) {
            bindClick(bannerImage, v -> {
                adOpened = true;
                WebActivity.startWithNameAndUrl(this, null, adUrl);
            });
        }

        // 跳过按钮
        bindClick(skipText, v -> finishLaunch());

        // 开始倒计时
        handler.postDelayed(() -> tickCountdown(), 1000);
    }

    // ==================== 内部方法 ====================

    /**
     * 倒计时
     */
    private void tickCountdown() {
        // 启动页已结束，忽略
        if (!isActive) return;

        // Starting from 3, the ticks at 1 s and 2 s show "跳过 2" and "跳过 1" and reschedule. The
        // tick at 3 s reaches 0 and stops rescheduling.
        countdownSeconds--;
        if (countdownSeconds == 0) {
            if (!adOpened) {
                finishLaunch();
            }
        } else {
            skipText.setText("跳过 " + countdownSeconds);
            handler.postDelayed(() -> tickCountdown(), 1000);
        }
    }

    /**
     * 结束启动页
     */
    private synchronized void finishLaunch() {
        // Skip, countdown expiry and onResume can all call this. The flag lets only the first call
        // mark the launch as done and finish.
        if (!isActive) return;
        isActive = false;
        AppConfig.markLaunched(this);
        finish();
    }

    // ==================== 生命周期继续 ====================

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adOpened is set only by tapping the ad, so the first onResume after onCreate passes
        // through; coming back from the web page ends the launch.
        if (adOpened) {
            finishLaunch();
        }
    }

    @Override
    public boolean interceptBack() {
        // 返回键直接关闭启动页
        isActive = false;
        finish();
        return true;
    }
}
