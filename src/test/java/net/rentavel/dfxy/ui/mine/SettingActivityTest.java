/*
 * Checks the settings screen with new accounts. Each row reads a local or system setting and shows
 * the change when it is made. Logging out needs one confirmation, and deleting the account needs
 * two in a row; after that the server refuses a login with the old mobile.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import app.AppHelper;
import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

public class SettingActivityTest extends ServerTestBase {

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void theRowsShowAndChangeTheLocalSettings() throws Exception {
		String mobile = loginNew(1);
		// 2048 zero bytes in the cache directory make the cache row read "2.00K", since 2048 /
		// 1024 = 2.
		try (FileOutputStream out = new FileOutputStream(RuntimeEnvironment.getApplication().getCacheDir() + "/cached")) {
			out.write(new byte[2048]);
		}
		SettingActivity a = open();
		// push: the system's notification setting, read again on return from the app settings
		View push = a.findViewById(R.id.push);
		assertEquals("已开启", text(push, R.id.text2));
		push.performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(a));
		// Turning notifications off before the result comes back shows that the row reads the
		// system setting again on return.
		shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("已关闭", text(push, R.id.text2));
		// the daily reminder, kept locally
		View reminder = a.findViewById(R.id.reminder);
		assertEquals("已开启", text(reminder, R.id.text2));
		reminder.performClick();
		confirm(a, "关闭每日提醒", true);
		assertEquals("已关闭", text(reminder, R.id.text2));
		// The stored flag is true once the reminder is turned off.
		assertTrue(AppHelper.getReminderFlag(a));
		// A newly opened screen reads the same stored flag and shows it off too.
		assertEquals("已关闭", text(open().findViewById(R.id.reminder), R.id.text2));
		// the cache
		View cache = a.findViewById(R.id.cache);
		assertEquals("2.00K", text(cache, R.id.text2));
		cache.performClick();
		confirm(a, "清除系统缓存", true);
		awaitToast("清除完成");
		assertEquals("0.00K", text(cache, R.id.text2));
		// the mobile, and the new one after a change
		View account = a.findViewById(R.id.account);
		assertEquals(mobile, text(account, R.id.text2));
		account.performClick();
		assertEquals(ChangeMobileActivity.class.getName(), started(a));
		// The new mobile is saved locally before the OK result, and the row is expected to read it
		// back from there.
		AppHelper.saveMobile(a, "13611112222");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("13611112222", text(account, R.id.text2));
		click(a, R.id.change_password);
		assertEquals(ChangePasswordActivity.class.getName(), started(a));
		// The version row's text begins with "版本 " followed by the version.
		assertTrue(text(a.findViewById(R.id.version), R.id.text2).startsWith("版本 "));
	}

	@Test
	public void logsOut() throws Exception {
		loginNew(2);
		SettingActivity a = open();
		// This button asks before logging out; answering false keeps the token.
		click(a, R.id.check_update);
		confirm(a, "确定要退出登录吗", false);
		assertTrue(AppHelper.getToken(a) != null);
		click(a, R.id.check_update);
		confirm(a, "确定要退出登录吗", true);
		assertNull(AppHelper.getToken(a));
		assertEquals("net.rentavel.dfxy.ui.front.LoginActivity", started(a));
	}

	@Test
	public void deletesTheAccountAfterTwoConfirmations() throws Exception {
		String mobile = loginNew(1);
		SettingActivity a = open();
		// thinking again at either question keeps the account
		click(a, R.id.logout);
		confirm(a, "注销将永久删除账号信息，并清空所有收益", false);
		click(a, R.id.logout);
		confirm(a, "注销将永久删除账号信息，并清空所有收益", true);
		// The main looper is run 100 ms before the second question is answered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		confirm(a, "确定注销当前账号，注销后不可恢复", false);
		assertTrue(AppHelper.getToken(a) != null);
		click(a, R.id.logout);
		confirm(a, "注销将永久删除账号信息，并清空所有收益", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		confirm(a, "确定注销当前账号，注销后不可恢复", true);
		await(() -> AppHelper.getToken(a) == null);
		assertEquals("net.rentavel.dfxy.ui.front.LoginActivity", started(a));
		// The old mobile and password no longer log in, so api gives null.
		assertNull(api("userdf/login", "type", "1", "username", mobile, "password", ApiServer.PASSWORD));
	}
}
