/*
 * An overlay that places a caller-supplied view inside its content frame under an optional title,
 * with two buttons and a tinted full-screen mask. Mask taps and the negative button hide it. The
 * positive button only notifies the Callback and leaves the dialog visible, so the caller must
 * keep this instance and call hide() itself.
 */
package app.dialog;

import app.util.AndroidUtil;
import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.rentavel.comm.R;

@SuppressLint("ViewConstructor")
public class ViewDialog extends RelativeLayout {
    private final RelativeLayout mask;
    private final View dialogView;
    private final TextView titleView;
    private final FrameLayout container;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public ViewDialog(Context context) {
        super(context);

        mask = new RelativeLayout(context);
        mask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(getResources().getColor(R.color.mask));
        mask.setPadding(AndroidUtil.dpToPx(40.0F), 0, AndroidUtil.dpToPx(40.0F), 0);
        addView(mask);

        LayoutInflater.from(context).inflate(R.layout.dialog_view, mask, true);
        dialogView = findViewById(R.id.custom_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
        container = findViewById(R.id.fl_con);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        setVisibility(View.GONE);
    }

    private void onMaskClicked(View view) {
        hide();
    }

    /**
     * This method is static because it uses nothing from the instance. A null callback makes the
     * positive button do nothing.
     */
    private static void onPositiveClicked(Callback cb, View view) {
        if (cb != null) {
            cb.onConfirm();
        }
    }

    private void onNegativeClicked(View view) {
        hide();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show(String title, View view, Callback cb) {
        StringUtils.setOnClick(dialogView, null);
        StringUtils.setOnClick(mask, (v) -> onMaskClicked(v));

        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        StringUtils.setOnClick(positiveButton, (v) -> onPositiveClicked(cb, v));
        StringUtils.setOnClick(negativeButton, (v) -> onNegativeClicked(v));

        // The frame is cleared first so repeated show() calls swap the content instead of stacking
        // views. The passed view must not already have a parent, since ViewGroup.addView throws
        // IllegalStateException in that case.
        container.removeAllViews();
        container.addView(view);

        setVisibility(View.VISIBLE);
    }


    public interface Callback {
        void onConfirm();
    }
}
