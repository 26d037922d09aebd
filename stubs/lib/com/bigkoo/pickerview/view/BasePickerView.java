/*
 * Stand-in for Android-PickerView's picker base (com.bigkoo.pickerview), which no registry here
 * serves. The picker is an overlay added to the decor view (or the Activity's content): a bottom
 * panel with a top bar (id rv_topbar: cancel, title, submit) over the outside colour. A tap
 * outside the panel or on cancel closes it; submit reports the picked values, then closes it.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import net.rentavel.comm.R;

public class BasePickerView {
    protected final PickerOptions options;
    private final View rootView;

    protected BasePickerView(PickerOptions options, int layoutId) {
        this.options = options;
        rootView = LayoutInflater.from(options.context).inflate(layoutId, null);
        rootView.setBackgroundColor(options.outSideColor);
        rootView.setOnClickListener(v -> dismiss());
        style((TextView) findViewById(R.id.tvTitle), options.titleText, options.titleColor, options.titleSize);
        style((TextView) findViewById(R.id.btnCancel), options.cancelText, options.cancelColor, 0);
        style((TextView) findViewById(R.id.btnSubmit), options.submitText, options.submitColor, 0);
        findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            onSubmit(v);
            dismiss();
        });
    }

    private static void style(TextView view, String text, int color, int sizeSp) {
        if (text != null) {
            view.setText(text);
        }
        if (color != 0) {
            view.setTextColor(color);
        }
        if (sizeSp > 0) {
            view.setTextSize(sizeSp);
        }
    }

    protected void onSubmit(View v) {
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void show() {
        if (rootView.getParent() != null) {
            return;
        }
        ViewGroup parent = options.decorView != null ? options.decorView
                : (ViewGroup) ((Activity) options.context).findViewById(android.R.id.content);
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
