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
        me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, ++count);
    }

    public static void clearBadge(Context context) {
        // Skips the work when nothing was shown since the last clear.
        if (count == 0) return;
        count = 0;
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
        JPushInterface.clearAllNotifications(context);
    }
}
