/*
 * Listens for push notification broadcasts. An arriving notification shows the launcher badge and
 * an opened one clears it. Intents without extras are ignored, and any exception thrown while
 * handling is swallowed.
 */
package net.rentavel.comm.jpush;

import app.util.BadgeManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			String action = intent.getAction();
			if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
				// 控制桌面快捷提示 - 显示
				BadgeManager.showBadge(context);
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
				// 控制桌面快捷提示 - 隐藏
				BadgeManager.clearBadge(context);
			}
		} catch (Exception e) {
		}
	}
}
