/*
 * A service overlay that shows up to three optional texts above two buttons, inside a tinted
 * full-screen mask, and stays GONE until show(). Every show() call makes mask taps hide the dialog
 * and rebinds both buttons to the given Callback, whose result decides whether a button press
 * hides it.
 */
package app.dialog;

import app.util.AndroidUtil;
import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.rentavel.comm.R;

@SuppressLint("ViewConstructor")
public class ServiceDialog extends RelativeLayout {
    private final RelativeLayout mask;
    private final View dialogView;
    private final TextView titleView;
    private final TextView welcomeView;
    private final TextView serviceView;
    private final View positiveButton;
    private final View negativeButton;

    public ServiceDialog(Context context) {
        super(context);
        mask = new RelativeLayout(context);
        mask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(getResources().getColor(R.color.mask));
        mask.setPadding(AndroidUtil.dpToPx(40.0F), 0, AndroidUtil.dpToPx(40.0F), 0);
        addView(mask);

        LayoutInflater.from(context).inflate(R.layout.dialog_service, mask, true);
        dialogView = findViewById(R.id.custom_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
        welcomeView = findViewById(R.id.tv_welcome);
        serviceView = findViewById(R.id.tv_service);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        setVisibility(View.GONE);
    }

    private void onMaskClicked(View view) {
        hide();
    }

    /**
     * Returning true from onResult leaves the dialog on screen for the caller to hide through the
     * dialog argument. A false result or a null callback hides it now.
     */
    private void onPositiveClicked(Callback cb, View view) {
        if (cb == null || !cb.onResult(this, true)) {
            hide();
        }
    }

    private void onNegativeClicked(Callback cb, View view) {
        if (cb == null || !cb.onResult(this, false)) {
            hide();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show(String title, String welcome, String subTitle, Callback cb) {
        // Unlike MessageDialog, this dialog has no flag for outside taps. Each show() binds the
        // mask to hide the dialog and passes the dialog body to setOnClick with a null handler, as
        // MessageDialog does in its dismissable case.
        StringUtils.setOnClick(dialogView, null);
        StringUtils.setOnClick(mask, (v) -> onMaskClicked(v));

        // Each empty text hides its view, so passing only welcome shows just that line. The
        // buttons are never hidden here and keep whatever text they already have.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(welcome)) {
            welcomeView.setText(welcome);
            welcomeView.setVisibility(View.VISIBLE);
        } else {
            welcomeView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(subTitle)) {
            serviceView.setText(subTitle);
            serviceView.setVisibility(View.VISIBLE);
        } else {
            serviceView.setVisibility(View.GONE);
        }

        StringUtils.setOnClick(positiveButton, (v) -> onPositiveClicked(cb, v));
        StringUtils.setOnClick(negativeButton, (v) -> onNegativeClicked(cb, v));

        setVisibility(View.VISIBLE);
    }

    public interface Callback {
        boolean onResult(ServiceDialog dialog, boolean result);
    }
}
