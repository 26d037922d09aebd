package app.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用角标管理
 */
public class BadgeManager {

    private static int count = 0;

    public static void showBadge(Context context) {
        // Each call raises the badge by one. The count is kept only in memory.
        m7.c_2.a(context, ++count);
    }

    public static void clearBadge(Context context) {
        // Skips the work when nothing was shown since the last clear.
        if (count == 0) return;
        count = 0;
        m7.c_2.d(context);
        JPushInterface.clearAllNotifications(context);
    }
}
