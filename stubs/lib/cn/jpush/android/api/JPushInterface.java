/*
 * Stand-in for the JPush push SDK's entry point (cn.jpush.android.api.JPushInterface), which no
 * registry here serves. It clears the app's notifications through Android's NotificationManager.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
