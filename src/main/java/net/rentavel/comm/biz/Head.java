/*
 * Inflates comm_head into itself, keeps the title view for setTitle, and binds the back view once
 * when the view is built.
 */
package net.rentavel.comm.biz;

import app.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.rentavel.comm.R;

/**
 * Title bar: a back button that closes the hosting activity and a centred title.
 */
public class Head extends RelativeLayout {
    private final TextView titleView;

    public Head(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.comm_head, this, true);
        titleView = findViewById(R.id.head_title);
        StringUtils.setOnClick(findViewById(R.id.head_back), v -> {
            // When the view's context is not itself an Activity, a back tap does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
