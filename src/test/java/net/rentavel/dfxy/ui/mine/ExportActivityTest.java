/*
 * Exercises the order export screen: its validation order (start date, end date, receiving
 * e-mail), the default dates of its two pickers, and a successful export that stores the address
 * for the next screen. It then uses the server's "no orders" reply for a date range under each of
 * the two order filters. pick is the shared step that opens a row's picker, sets a date and
 * submits it.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import app.AppHelper;
import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class ExportActivityTest extends ServerTestBase {

	/** Sets a date row through its picker. */
	private static void pick(ExportActivity a, int row, LocalDate d) {
		// LocalDate months run 1 to 12 while DatePicker months start at 0, so the month is lowered
		// by one below; March goes in as 2.
		click(a, row);
		((DatePicker) a.findViewById(R.id.timepicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		click(a, R.id.btnSubmit);
	}

	@Test
	public void exportsTheOrdersOfADateRangeToAnEmail() throws Exception {
		loginAs(ApiServer.COMPANY_MOBILE);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		ExportActivity a = Robolectric.buildActivity(ExportActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.all).isSelected());
		click(a, R.id.export);
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		// the start picker opens at the 1st of last month, the end one today
		click(a, R.id.startTime);
		click(a, R.id.btnSubmit);
		// The expected start default is built like the screen's: one month back, then day 1. For
		// example, the 20th of May gives the 1st of April.
		Calendar first = Calendar.getInstance();
		first.add(Calendar.MONTH, -1);
		first.set(Calendar.DATE, 1);
		assertEquals(day.format(first.getTime()), text(a.findViewById(R.id.startTime), R.id.value));
		click(a, R.id.export);
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		click(a, R.id.edit);
		click(a, R.id.btnSubmit);
		assertEquals(day.format(new Date()), text(a.findViewById(R.id.edit), R.id.value));
		click(a, R.id.export);
		assertEquals("请输入接收邮箱", ShadowToast.getTextOfLatestToast());
		click(a, R.id.other);
		assertTrue(a.findViewById(R.id.other).isSelected());
		// The spaces around the address are expected to be trimmed before it is saved.
		type(a, R.id.row2, " boss@example.com ");
		click(a, R.id.export);
		// The screen finishing is the sign the export succeeded.
		await(a::isFinishing);
		assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
		// the address is offered next time
		assertEquals("boss@example.com", AppHelper.getEmail(a));
		// A second screen is built because the first has finished; it must offer the saved
		// address.
		ExportActivity b = Robolectric.buildActivity(ExportActivity.class).setup().get();
		assertEquals("boss@example.com", text(b, R.id.row2));
		// all orders: two days that have none
		pick(b, R.id.startTime, LocalDate.now().minusDays(8));
		pick(b, R.id.edit, LocalDate.now().minusDays(7));
		click(b, R.id.export);
		awaitToast("所选时间内没有订单");
		// done orders: days with an order in service only
		ShadowToast.reset();
		click(b, R.id.other);
		pick(b, R.id.startTime, LocalDate.now().minusDays(6));
		pick(b, R.id.edit, LocalDate.now().minusDays(4));
		click(b, R.id.export);
		// Toasts were reset before this range, so this wait cannot be met by the identical toast
		// of the earlier export.
		awaitToast("所选时间内没有订单");
	}
}
