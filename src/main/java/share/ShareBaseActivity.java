/*
 * Provides an activity base that shares images and web pages to WeChat chats, WeChat Moments or
 * QQ, and receives WeChat login codes and share results. The public shareImage and shareWebpage
 * methods route on an integer scene: 0 and 1 go to WeChat, and 901 and 902 go to QQ. Each route
 * first creates its API client if needed and checks that the app is installed and, for WeChat,
 * recent enough. WeChat responses arrive at onResp, which finishes the activity and, for a
 * successful share, sets a static flag that onResume turns into an onShareSuccess call. QQ shares
 * set waitingResult so that onActivityResult hands the result to the QQ listener, whose completion
 * calls onShareSuccess.
 */
package share;

import app.util.FileUtils;
import app.util.StringUtils;
import share.qq.QQApi;
import share.qq.QQUiError;
import share.qq.QQUiListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.rentavel.comm.R;
import net.rentavel.comm.base.BaseActivity;

/**
 * 微信登录和分享
 */
public abstract class ShareBaseActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Only a completed QQ share has an effect; cancel and error are ignored.
     */
    private class ShareListener implements QQUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object o) {
            onShareSuccess();
        }

        @Override
        public void onError(QQUiError error) {
        }
    }

    /**
     * Created on first use by initWxApi and left null if creation threw, which the availability
     * check treats as unavailable.
     */
    public IWXAPI wxApi;
    public QQApi qqApi;

    /**
     * Static, so a success recorded by the instance that receives a WeChat response is seen by
     * whichever instance resumes next; it is cleared once reported.
     */
    private static boolean shareSucceeded;

    /**
     * Set just before each QQ share so that onActivityResult forwards only results that follow
     * one.
     */
    private boolean waitingResult = false;
    private final ShareListener qqListener = new ShareListener();

    public abstract String getWxAppId();

    public abstract String getQqAppId();

    public void onAuthCode(String code) {

    }

    /**
     * Exceptions are swallowed and leave wxApi unset; callers check it for null afterwards.
     */
    public void initWxApi() {
        try {
            String appId = getWxAppId();
            wxApi = WXAPIFactory.createWXAPI(this, appId, true);
            wxApi.registerApp(appId);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Compresses as JPEG at quality 80 into memory; used for the WeChat image thumbnail.
     */
    private byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "img" followed by the current millisecond count.
     */
    private String newTransactionId() {
        String timeMillis = System.currentTimeMillis() + "";
        return "img" + timeMillis;
    }

    /**
     * Creates the QQ client on first use; returns false without a toast if creation failed, or
     * with a toast if QQ is not installed.
     */
    private boolean checkQqAvailable() {
        if (qqApi == null) {
            initQqApi();
        }
        if (qqApi == null) {
            return false;
        }
        if (!qqApi.isQqInstalled(this)) {
            showToast("您还没有安装QQ，请先安装");
            return false;
        }
        return true;
    }

    /**
     * Checks in order that WeChat is installed, that its supported API reaches the SDK minimum
     * and, for Moments, the timeline minimum. The first failed check shows its toast and returns
     * false, while a client that cannot be created returns false silently.
     */
    private boolean checkWxAvailable(boolean moments) {
        if (wxApi == null) {
            initWxApi();
        }
        if (wxApi == null) {
            return false;
        }
        String errorMessage = null;
        if (!wxApi.isWXAppInstalled()) {
            errorMessage = "您还没有安装微信，请先安装微信客户端";
        } else if (wxApi.getWXAppSupportAPI() < Build.MIN_SDK_INT) {
            errorMessage = "您的微信版本太低，请先升级";
        } else if (moments && wxApi.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            errorMessage = "您的微信版本太低，不支持分享到朋友圈";
        }
        if (errorMessage != null) {
            showToast(errorMessage);
            return false;
        }
        return true;
    }

    private void initQqApi() {
        try {
            qqApi = QQApi.create(getQqAppId(), getApplicationContext());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Scene 0 shares to a WeChat chat, 1 to Moments, and 901 or 902 to QQ with a different cflag;
     * any other value does nothing.
     */
    public void shareImage(Bitmap bitmap, int scene) {
        if (scene == 0) {
            if (!checkWxAvailable(false)) {
                return;
            }
            shareImageToWx(bitmap, SendMessageToWX.Req.WXSceneSession);
        }
        if (scene == 1) {
            if (!checkWxAvailable(true)) {
                return;
            }
            shareImageToWx(bitmap, SendMessageToWX.Req.WXSceneTimeline);
        }
        if (scene == 901 || scene == 902) {
            if (!checkQqAvailable()) {
                return;
            }
            shareImageToQq(bitmap, scene);
        }
    }

    /**
     * QQ takes the image as a local file path, so the bitmap is first written to a temporary JPEG;
     * a failed write shows a toast and stops.
     */
    private void shareImageToQq(Bitmap bitmap, int scene) {
        String filePath = saveTempImage(bitmap);
        if (filePath == null) {
            showToast("图片保存失败");
            return;
        }

        Bundle bundle = new Bundle();

        bundle.putString("imageLocalUrl", filePath);
        bundle.putString("appName", getResources().getString(R.string.app_name));
        bundle.putInt("req_type", 5);
        if (scene == 902) {
            bundle.putInt("cflag", 1);
        } else {
            bundle.putInt("cflag", 2);
        }
        // Must be set before shareToQq so that the result coming back through onActivityResult
        // reaches qqListener.
        waitingResult = true;
        qqApi.shareToQq(this, bundle, qqListener);
    }

    private void shareImageToWx(Bitmap bitmap, int scene) {
        WXImageObject imageObject = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        int thumbWidth = 150;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The thumbnail is 150 px wide, with its height scaled by integer division to keep the
        // aspect ratio; for example, 1080x1920 gives 150*1920/1080 = 266.
        int thumbHeight = thumbWidth * bitmapHeight / bitmapWidth;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
        msg.thumbData = toJpegBytes(thumbBmp);

        sendToWx(msg, scene);
    }

    /**
     * The outcome of this request arrives later in onResp.
     */
    private void sendToWx(WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransactionId();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * Uses the same scene routing as shareImage.
     */
    public void shareWebpage(String title, String summary, String url, int scene) {
        if (scene == 0) {
            if (!checkWxAvailable(false)) {
                return;
            }
            shareWebpageToWx(title, summary, url, SendMessageToWX.Req.WXSceneSession);
        }
        if (scene == 1) {
            if (!checkWxAvailable(true)) {
                return;
            }
            shareWebpageToWx(title, summary, url, SendMessageToWX.Req.WXSceneTimeline);
        }
        if (scene == 901 || scene == 902) {
            if (!checkQqAvailable()) {
                return;
            }
            shareWebpageToQq(title, summary, url, scene);
        }
    }

    private void shareWebpageToQq(String title, String summary, String url, int scene) {
        Bundle bundle = new Bundle();

        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", url);
        bundle.putString("appName", getResources().getString(R.string.app_name));
        if (scene == 902) {
            bundle.putInt("cflag", 1);
        } else {
            bundle.putInt("cflag", 2);
        }
        waitingResult = true;
        qqApi.shareToQq(this, bundle, qqListener);
    }

    private void shareWebpageToWx(String title, String summary, String url, int scene) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = summary;
        // The thumbnail is always the launcher icon.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);
        sendToWx(msg, scene);
    }

    /**
     * Returns the path, or null when the file could not be written.
     */
    private String saveBitmap(File targetFile, String fileName, Bitmap bitmap) {
        String fileAbsolutePath = targetFile.getAbsolutePath();
        try {
            FileOutputStream os = new FileOutputStream(targetFile);
            try {
                // The output format follows the file name extension: jpg or jpeg is compressed as
                // JPEG at quality 75, and any other extension as PNG at 100.
                if (fileName != null && !"".equals(fileName)) {
                    int extendIndex = fileName.lastIndexOf(".");
                    if (extendIndex != -1 && (extendIndex + 1) < fileName.length()) {
                        String extend = fileName.substring(extendIndex + 1).toLowerCase();
                        if ("jpg".equals(extend) || "jpeg".equals(extend)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        }
                    }
                }
            } finally {
                // Close errors are ignored so a written file still yields its path; an exception
                // opening the stream makes the method return null.
                try {
                    os.close();
                } catch (Throwable err) {
                    // ignore
                }
            }
        } catch (Exception e) {
            return null;
        }
        return fileAbsolutePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared before forwarding, so only the first result after a QQ share reaches
        // the listener.
        if (waitingResult) {
            waitingResult = false;
            QQApi.handleActivityResult(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Names the file by the current milliseconds under "share/", always with .jpg, so saveBitmap
     * writes JPEG.
     */
    public String saveTempImage(Bitmap bitmap) {
        String fileName = System.currentTimeMillis() + ".jpg";
        File targetFile = FileUtils.getFile(this, "share/" + fileName);
        return saveBitmap(targetFile, fileName, bitmap);
    }

    public void onShareSuccess() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // qqApi is null if QQ was never used or its creation failed.
        if (qqApi != null) {
            qqApi.release();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming WeChat requests are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        // An auth response with ERR_OK and a non-empty code goes to onAuthCode, and any other
        // response type with ERR_OK counts as a share success. The activity finishes in every
        // case.
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
                String code = ((SendAuth.Resp) baseResp).code;
                if (!StringUtils.isEmpty(code)) {
                    onAuthCode(code);
                }
            }
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            shareSucceeded = true;
        }
        finish();
    }

    @Override
    protected void onResume() {
        // The flag is reset before the callback, so each recorded success is reported once, ahead
        // of super.onResume.
        if (shareSucceeded) {
            shareSucceeded = false;
            onShareSuccess();
        }
        super.onResume();
    }
}
