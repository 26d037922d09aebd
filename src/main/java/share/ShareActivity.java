package share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.R;

/**
 * Sharing screens: the WeChat and QQ app ids come from the resources, a view can be captured as a
 * bitmap, and a web page is shared through a scene picker.
 */
public class ShareActivity extends ShareBaseActivity {
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String dialogTitle;

    @Override
    public String getWxAppId() {
        return getString(R.string.wx_app_id);
    }

    @Override
    public String getQqAppId() {
        return getString(R.string.qq_app_id);
    }

    /**
     * Draws the view, at its laid-out size, into a new bitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Offers WeChat chat (scene 0), WeChat moments (1), QQ (901) and QZone (902); the chosen one
     * shares the page.
     */
    public void showShareDialog(String title, String desc, String url, String dialogTitle) {
        shareTitle = title;
        shareDesc = desc;
        shareUrl = url;
        this.dialogTitle = dialogTitle;
        showMaskDefault(R.layout.dialog_share, R.id.share_panel, view -> {
            ((TextView) view.findViewById(R.id.share_title)).setText(this.dialogTitle);
            bindClick(view.findViewById(R.id.share_wx), v -> shareWebpage(shareTitle, shareDesc, shareUrl, 0));
            bindClick(view.findViewById(R.id.share_moments), v -> shareWebpage(shareTitle, shareDesc, shareUrl, 1));
            bindClick(view.findViewById(R.id.share_qq), v -> shareWebpage(shareTitle, shareDesc, shareUrl, 901));
            bindClick(view.findViewById(R.id.share_qzone), v -> shareWebpage(shareTitle, shareDesc, shareUrl, 902));
        });
    }
}
