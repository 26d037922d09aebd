/*
 * Checks the notice screen of a new account: three type rows, where the system type shows its
 * unread count and latest text. It also checks the list of one type, with a dot on unread notices,
 * and that the count clears after returning from that list. Marking all read needs a confirmation.
 * A second test checks the tip shown when notifications are off, which opens the app settings or
 * is hidden until the next day, with the hidden day saved in yyyyMMdd form.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.AppHelper;
import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoticeActivityTest extends ServerTestBase {

	/**
	 * Returns the first type row whose title equals title, or null while the list is loading, so
	 * await can poll with it.
	 */
	private static View type(NoticeActivity a, String title) {
		for (View row : rows(a, R.id.p2rListView, R.id.a_item)) if (title.equals(text(row, R.id.title))) return row;
		return null;
	}

	@Test
	public void theTypesOneTypesListAndMarkingAllRead() throws Exception {
		loginNew(2);
		// the mine tab keeps the unread count
		AppHelper.saveNoticeCount(RuntimeEnvironment.getApplication(), api("userdf/index").getInt("msgCnt"));
		// The unread count is saved before the screen is built so the screen starts from the
		// server's msgCnt.
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		await(() -> type(a, "系统通知") != null);
		assertEquals(3, rows(a, R.id.p2rListView, R.id.a_item).size());
		View system = type(a, "系统通知");
		assertEquals("1", text(system, R.id.num));
		assertEquals("欢迎使用东方设备服务。", text(system, R.id.content));
		// A type with no unread notices hides its count instead of showing 0.
		assertEquals(View.GONE, type(a, "订单消息").findViewById(R.id.num).getVisibility());
		// one type's notices, unread ones with a dot
		system.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		// The system type is passed to the list as the int extra 1.
		assertEquals(1, open.getIntExtra("type", 0));
		NoticeListActivity l = Robolectric.buildActivity(NoticeListActivity.class, open).setup().get();
		assertEquals("系统通知", text(l, R.id.head_title));
		await(() -> rows(l, R.id.p2rListView, R.id.notice_content).size() == 1);
		View notice = rows(l, R.id.p2rListView, R.id.notice_content).get(0);
		assertEquals("欢迎使用东方设备服务。", text(notice, R.id.notice_content));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.red_dot).getVisibility());
		// back from the list, it has been read
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
		await(() -> type(a, "系统通知").findViewById(R.id.num).getVisibility() == View.GONE);
		assertEquals(0, api("userdf/index").getInt("msgCnt"));
		// all marked read, after a question
		loginNew(2);
		NoticeActivity b = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		await(() -> type(b, "系统通知") != null && type(b, "系统通知").findViewById(R.id.num).getVisibility() == View.VISIBLE);
		click(b, R.id.welcome);
		confirm(b, "标记所有消息为已读", true);
		awaitToast("消息全部已读");
		await(() -> type(b, "系统通知").findViewById(R.id.num).getVisibility() == View.GONE);
		assertEquals(0, api("userdf/index").getInt("msgCnt"));
	}

	@Test
	public void theNotificationTipUntilTomorrow() throws Exception {
		loginNew(2);
		Context app = RuntimeEnvironment.getApplication();
		// Notifications are on by default here, so the tip stays hidden.
		assertEquals(View.GONE, Robolectric.buildActivity(NoticeActivity.class).setup().get().findViewById(R.id.notify_tip).getVisibility());
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.notify_tip).getVisibility());
		click(a, R.id.tv_setting);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(a));
		click(a, R.id.clock);
		assertEquals(View.GONE, a.findViewById(R.id.notify_tip).getVisibility());
		// Hiding the tip stores today's date as yyyyMMdd, and a screen opened on the same day
		// keeps the tip hidden.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), AppHelper.getNotifyTipDate(app));
		assertEquals(View.GONE, Robolectric.buildActivity(NoticeActivity.class).setup().get().findViewById(R.id.notify_tip).getVisibility());
	}
}
