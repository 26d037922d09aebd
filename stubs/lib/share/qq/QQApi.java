/*
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent), which no registry here
 * serves. It reports QQ as installed only when the QQ app really is, and shares by handing the
 * text or image to the QQ app through Android's ACTION_SEND.
 */
package share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class QQApi {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;

    public static QQApi create(String appId, Context context) {
        return new QQApi();
    }

    public boolean isQqInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An "imageLocalUrl" shares that image, otherwise "title", "summary" and "targetUrl" go as
     * text.
     */
    public void shareToQq(Activity activity, Bundle params, QQUiListener listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
            String image = params.getString("imageLocalUrl");
            if (image != null) {
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, null, null);
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            } else {
                intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, params.getString("title") + "\n"
                        + params.getString("summary") + "\n" + params.getString("targetUrl"));
            }
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } catch (Exception e) {
            listener.onError(new QQUiError(-1, String.valueOf(e.getMessage())));
        }
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, QQUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(null);
        } else {
            listener.onCancel();
        }
    }

    public void release() {
        // nothing is held between shares
    }
}
