package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串及常用小工具
 */
public class StringUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The application context, set once by the Application, for lookups that take no Context. */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The one click binder. A null listener still makes the view clickable, so it takes and
     * swallows taps (panels over a mask rely on that).
     */
    public static void setOnClick(View view, View.OnClickListener listener) {
        if (view == null) return;
        view.setOnClickListener(listener);
        view.setClickable(true);
    }

    /** The picker's top bar takes its own taps, so they don't reach the mask beneath it. */
    public static void applyTopBar(View topBar, View.OnClickListener listener) {
        setOnClick(topBar, listener);
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static void runOnMain(Runnable r) {
        mainHandler.post(r);
    }

    public static <T> T checkNotNull(T o) {
        return util.Preconditions.checkNotNull(o, null);
    }

    /** A drawable's id by its resource name, 0 when there is none. */
    public static int getDrawableResId(String name) {
        if (appContext == null || isEmpty(name)) return 0;
        return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) return null;
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Milliseconds of the parsed date; 0 when the text is empty or doesn't parse. */
    public static long parseDate(String text, String pattern) {
        if (isEmpty(text)) return 0;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatAmount(float amount) {
        return String.format(Locale.CHINA, "%.2f", amount);
    }

    /** The text with all whitespace removed; null stays null. */
    public static String normalize(String s) {
        return s == null ? null : s.replaceAll("\\s+", "");
    }
}
