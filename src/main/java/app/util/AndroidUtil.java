/*
 * Static helpers over Android system services and display metrics: clipboard, keyboard show and
 * hide, screen and status bar sizes, text width, version name and toasts. Most of them wrap their
 * work in try/catch and return a neutral value (0, true, the cached name, or nothing) instead of
 * throwing. Screen size and dp conversion read Resources.getSystem(), so they use the system
 * display metrics rather than those of a given context. The version name is cached in a static
 * field after the first successful read.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Android 工具类
 */
public class AndroidUtil {

    /**
     * Stays null until getPackageInfo succeeds once, then keeps that value.
     */
    private static String versionName;

    /**
     * 复制到剪贴板
     */
    public static void copyToClipboard(Context context, CharSequence text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) return;
            // The first argument is the clip's label and text is the copied content.
            ClipData clip = ClipData.newPlainText("Clipboard", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception ignore) {}
    }

    /**
     * dp 转 px
     */
    public static int dpToPx(float dp) {
        try {
            float density = Resources.getSystem().getDisplayMetrics().density;
            // Adding 0.5 before truncating rounds non-negative values to the nearest pixel; for
            // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
            return (int) (dp * density + 0.5f);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 是否已授予通知权限
     */
    public static boolean isNotificationEnabled(Context context) {
        try {
            return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            // On failure this reports notifications as enabled.
            return true;
        }
    }

    /**
     * 获取屏幕高度（像素）
     */
    public static int getScreenHeight() {
        try {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        try {
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is not found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 测量文本宽度
     */
    public static float measureTextWidth(TextPaint paint, String text) {
        if (paint == null) return 0.0f;
        // Null or empty text returns 0 without measuring.
        if (StringUtils.isEmpty(text)) return 0.0f;
        try {
            return paint.measureText(text);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        try {
            // Queries the package manager only while no name is cached. An exception returns
            // whatever is cached, which can be null.
            if (StringUtils.isEmpty(versionName)) {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            return versionName;
        } catch (Exception ignore) {
            return versionName;
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context) {
        try {
            // An Activity is needed to find the focused view, so any other context does nothing.
            if (!(context instanceof Activity)) return;
            Activity activity = (Activity) context;
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) return;
            View focused = activity.getCurrentFocus();
            // With no focused view there is no window token to pass, so nothing is hidden.
            if (focused == null) return;
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        } catch (Exception ignore) {}
    }

    /**
     * 隐藏指定视图的键盘
     */
    public static void hideKeyboardForView(View view) {
        if (view == null) return;
        try {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) return;
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignore) {}
    }

    /**
     * 设置视图高度
     */
    public static void setViewHeight(View view, int height) {
        // Requires a non-null view that already has layout params; otherwise this throws.
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        // Setting the params back is what requests a new layout; changing the height field alone
        // does not.
        view.setLayoutParams(params);
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, View view) {
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) return;
            manager.showSoftInput(view, 0);
        } catch (Exception ignore) {}
    }

    /**
     * 显示 Toast
     */
    public static void showToast(Context context, String text) {
        try {
            // Delegates to ToastUtil's short, centred toast and swallows any exception.
            ToastUtil.showToast(context, text);
        } catch (Exception ignore) {}
    }
}
