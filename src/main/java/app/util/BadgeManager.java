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
        // Always clears: the count is only in memory, so after a restart it is 0 while the badge
        // and notifications still show.
        count = 0;
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
        JPushInterface.clearAllNotifications(context);
    }
}
