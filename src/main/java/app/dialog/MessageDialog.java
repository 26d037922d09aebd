/*
 * A message overlay built in code: a full-size tinted mask holds the inflated dialog layout, and
 * the whole view stays GONE until show() fills it. Each show() call rewrites the title, subtitle
 * and button labels and rebinds their handlers, so one instance can be reused for different
 * messages. Button clicks go to a Callback whose return value decides whether the dialog hides
 * itself.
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
public class MessageDialog extends RelativeLayout {
    private final RelativeLayout mask;
    private final View dialogView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final View deliverView;

    public MessageDialog(Context context) {
        super(context);

        mask = new RelativeLayout(context);
        mask.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(getResources().getColor(R.color.mask));
        mask.setPadding(AndroidUtil.dpToPx(40.0F), 0, AndroidUtil.dpToPx(40.0F), 0);
        addView(mask);

        LayoutInflater.from(context).inflate(R.layout.dialog_message, mask, true);
        dialogView = findViewById(R.id.custom_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        positiveButton = findViewById(R.id.tv_dialog_positive);
        negativeButton = findViewById(R.id.tv_dialog_negative);
        deliverView = findViewById(R.id.view_deliver);
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show(String title, String subTitle, String pos, String neg,
                     boolean dismissOnOutside, Callback cb) {
        // When dismissOnOutside is true, a tap on the mask hides the dialog. When it is false, the
        // mask's handler is replaced with null, and the dialog body keeps whatever binding an
        // earlier call gave it.
        if(dismissOnOutside) {
            StringUtils.setOnClick(dialogView, null);
            StringUtils.setOnClick(mask, (v) -> onMaskClicked(v));
        } else {
            StringUtils.setOnClick(mask, null);
        }

        // Text that StringUtils.isEmpty reports as empty hides its view. The subtitle and both
        // buttons follow the same rule, so an empty neg label gives a single-button dialog.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(pos)) {
            positiveButton.setText(pos);
            StringUtils.setOnClick(positiveButton, (v) -> onPositiveClicked(cb, v));
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(neg)) {
            negativeButton.setText(neg);
            StringUtils.setOnClick(negativeButton, (v) -> onNegativeClicked(cb, v));
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // deliverView is shown whenever at least one button is visible. For example, pos "OK" with
        // an empty neg still shows it, and it hides only when both labels are empty.
        if (StringUtils.isEmpty(pos) && StringUtils.isEmpty(neg)) {
            deliverView.setVisibility(View.GONE);
        } else {
            deliverView.setVisibility(View.VISIBLE);
        }

        setVisibility(View.VISIBLE);
    }

    private void onMaskClicked(View view) {
        hide();
    }

    /**
     * A callback that returns true keeps the dialog open, and the caller can hide it later through
     * the passed dialog. A false result or a null callback hides it at once.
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

    public interface Callback {
        boolean onResult(MessageDialog dialog, boolean result);
    }
}
