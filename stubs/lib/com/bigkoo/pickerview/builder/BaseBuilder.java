/*
 * Part of the stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here
 * serves: the settings that both pickers' builders take. Row spacing and divider colour have no
 * counterpart in Android's pickers, so those two are taken and not used.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BaseBuilder<B extends BaseBuilder<B>> {
    protected final PickerOptions options = new PickerOptions();

    protected BaseBuilder(Context context) {
        options.context = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setDecorView(ViewGroup decorView) {
        options.decorView = decorView;
        return self();
    }

    public B setTitleText(String text) {
        options.titleText = text;
        return self();
    }

    public B setTitleSize(int sizeSp) {
        options.titleSize = sizeSp;
        return self();
    }

    public B setTitleColor(int color) {
        options.titleColor = color;
        return self();
    }

    public B setCancelText(String text) {
        options.cancelText = text;
        return self();
    }

    public B setCancelColor(int color) {
        options.cancelColor = color;
        return self();
    }

    public B setSubmitText(String text) {
        options.submitText = text;
        return self();
    }

    public B setSubmitColor(int color) {
        options.submitColor = color;
        return self();
    }

    public B setContentTextSize(int sizeSp) {
        options.contentTextSize = sizeSp;
        return self();
    }

    public B setTextColorCenter(int color) {
        options.textColorCenter = color;
        return self();
    }

    public B setLineSpacingMultiplier(float multiplier) {
        return self();
    }

    public B setDividerColor(int color) {
        return self();
    }
}
