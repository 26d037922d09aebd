/*
 * Checks the monthly bill detail against bill/detail. It covers the totals, the order rows and
 * their unpaid marks, and the pay button that opens the payment screen. It also covers the result
 * passed back after a payment, walking back to earlier months, and a month with no orders. The
 * first unpaid month is found through bill/index so that the pay path has something to pay.
 */
package net.rentavel.dfxy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.order.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BillDetailActivityTest extends CompanyTestBase {

	/**
	 * Every detail opened here is for UID 1; the screen counts as loaded once its content layout
	 * is visible.
	 */
	private static BillDetailActivity open(String ym) {
		BillDetailActivity d = Robolectric.buildActivity(BillDetailActivity.class,
				new Intent().putExtra("UID", "1").putExtra("YEAR_MONTH", ym)).setup().get();
		await(() -> d.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void aMonthsDetailAndItsPayButton() throws Exception {
		JSONObject bill = api("bill/index", "uid", "1");
		JSONArray months = bill.getJSONArray("yearList");
		int i = 0;
		while (!"待付款".equals(months.getJSONObject(i).getString("status"))) i++;
		String ym = bill.getString("year") + months.getJSONObject(i).getString("month");
		JSONObject detail = api("bill/detail", "uid", "1", "yearMonth", ym);
		BillDetailActivity d = open(ym);
		assertEquals(ym, text(d, R.id.tv_currYearMonth));
		assertEquals(detail.getString("money"), text(d, R.id.tv_money));
		assertEquals(detail.getString("unPaidCount"), text(d, R.id.tv_count));
		LinearLayout orders = d.findViewById(R.id.ll_list);
		JSONArray list = detail.getJSONArray("orderList");
		assertEquals(list.length(), orders.getChildCount());
		assertEquals(list.getJSONObject(0).getString("no"), text(orders.getChildAt(0), R.id.tv_no));
		// An order row is selected when that order is not paid.
		assertEquals(list.getJSONObject(0).getInt("paid") != 1, orders.getChildAt(0).isSelected());
		// paying the month: the payment screen for this account and month
		assertEquals("一键付清本月", text(d, R.id.tv_payButton));
		// For an unpaid month the button shows the pay-all text and is selected.
		assertTrue(d.findViewById(R.id.tv_payButton).isSelected());
		click(d, R.id.tv_payButton);
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("uid"));
		assertEquals(ym, pay.getStringExtra("yearMonth"));
		// The payment screen is built from the intent the detail started, which carries uid and
		// yearMonth.
		PayActivity p = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		await(() -> p.findViewById(R.id.sv_pay).isShown());
		assertEquals(detail.getString("unPaidCount"), text(p, R.id.tv_order_count));
		click(p, R.id.fab_submit);
		// The condition is always true and is used only to pass through await once after submit.
		await(() -> true);
		// nothing confirms a payment: the screen stays and the month is still unpaid
		assertFalse(p.isFinishing());
		assertEquals("一键付清本月", api("bill/detail", "uid", "1", "yearMonth", ym).getString("buttonText"));
		// a payment reported back is passed on, and the month reloads
		orders.removeAllViews();
		// Clearing the rows makes the later wait depend on a reload; the detail also sets
		// RESULT_OK itself, and that result is what makes the year screen reload.
		shadowOf(d).receiveResult(pay, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		await(() -> orders.getChildCount() == list.length());
	}

	@Test
	public void theNeighbourMonthsAndAPaidMonth() throws Exception {
		JSONObject bill = api("bill/index", "uid", "1");
		BillDetailActivity d = open(bill.getString("year") + bill.getJSONArray("yearList").getJSONObject(0).getString("month"));
		// the latest month: no later one; walk back to the first month, which is paid
		assertEquals(View.INVISIBLE, d.findViewById(R.id.tv_nextYearMonth).getVisibility());
		// Each step checks that the previous link shows prevYearMonth with everything up to 年
		// removed, then waits until that month is current; the loop stops at the first month,
		// whose link is hidden.
		while (d.findViewById(R.id.tv_prevYearMonth).isShown()) {
			String prev = api("bill/detail", "uid", "1", "yearMonth", text(d, R.id.tv_currYearMonth)).getString("prevYearMonth");
			assertEquals(prev.substring(prev.indexOf('年') + 1), text(d, R.id.tv_prevYearMonth));
			click(d, R.id.tv_prevYearMonth);
			await(() -> prev.equals(text(d, R.id.tv_currYearMonth)));
		}
		// A fully paid month shows the paid text, is not selected and has no click listener.
		assertEquals("本月已付清", text(d, R.id.tv_payButton));
		assertFalse(d.findViewById(R.id.tv_payButton).isSelected());
		assertFalse(d.findViewById(R.id.tv_payButton).hasOnClickListeners());
		// a month without orders shows the empty view
		BillDetailActivity empty = open("2000年01月");
		assertTrue(empty.findViewById(R.id.ll_empty).isShown());
		assertFalse(empty.findViewById(R.id.ll_list_layout).isShown());
	}
}
