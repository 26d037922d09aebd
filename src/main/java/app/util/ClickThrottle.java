package app.util;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.concurrent.TimeUnit;

/**
 * 防抖点击工具
 */
@SuppressLint("CheckResult")
public class ClickThrottle {

    /**
     * 设置防抖点击监听（1秒内重复点击拦截）
     */
    public static void setClickListener(final View view, final View.OnClickListener onClickListener) {
        setClickListenerWithInterval(view, onClickListener, 1);
    }

    /**
     * 设置防抖点击监听，指定间隔（秒）
     */
    public static void setClickListenerWithInterval(final View view, final View.OnClickListener onClickListener, int seconds) {
        if (view == null || onClickListener == null) return;
        // Sets a new click listener on the view, replacing any existing one. The seconds value is
        // passed to throttleFirst unchanged.
        io.reactivex.Observable.create(new ClickEmitter(view))
                .throttleFirst(seconds, TimeUnit.SECONDS)
                .subscribe((View v) -> notifyClick(onClickListener, view, v));
    }

    /**
     * Hands the original view to the callback, as a plain OnClickListener would receive it.
     */
    private static void notifyClick(View.OnClickListener onClickListener, final View view, View v) {
        onClickListener.onClick(view);
    }
}
