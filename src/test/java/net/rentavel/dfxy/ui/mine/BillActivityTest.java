/*
 * Checks the yearly bill screen of a company account against bill/index. It covers the summary
 * fields, the month rows and their unpaid marks, the month detail a row opens, the reload after a
 * payment result, the staff call, the company switcher for a person under two companies, and the
 * links to neighbouring years. Every expected value is read from the same API the screen calls, so
 * the tests follow the seed data instead of fixed numbers.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BillActivityTest extends CompanyTestBase {

	/**
	 * Opens the bill for the given UID extra and returns once the content layout is visible, which
	 * happens only after the bill loads.
	 */
	private static BillActivity open(String uid) {
		BillActivity a = Robolectric.buildActivity(BillActivity.class, new Intent().putExtra("UID", uid)).setup().get();
		await(() -> a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void theYearBill() throws Exception {
		JSONObject bill = api("bill/index", "uid", "1");
		BillActivity a = open("1");
		assertEquals(bill.getString("company"), text(a, R.id.tv_company));
		assertEquals(bill.getString("companyBubble"), text(a, R.id.tv_companyBubble));
		assertEquals(bill.getString("totalMoney"), text(a, R.id.tv_totalMoney));
		assertEquals(bill.getString("billCount"), text(a, R.id.tv_billCount));
		assertEquals(bill.getString("year"), text(a, R.id.tv_year1));
		assertEquals(bill.getString("yearMoney"), text(a, R.id.tv_money1));
		// one company only: nothing to switch to
		assertEquals(View.GONE, a.findViewById(R.id.iv_company).getVisibility());
		// the months, those still owing marked; a month opens its detail
		LinearLayout months = a.findViewById(R.id.ll_yearList);
		JSONArray list = bill.getJSONArray("yearList");
		assertEquals(list.length(), months.getChildCount());
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			assertEquals(m.getString("money"), text(months.getChildAt(i), R.id.tv_money));
			// A month row is selected exactly when its status is the unpaid text, so paid and
			// unpaid months look different.
			assertEquals("待付款".equals(m.getString("status")), months.getChildAt(i).isSelected());
		}
		months.getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("UID"));
		// YEAR_MONTH is the year string followed by the month string, both as the server sends
		// them.
		assertEquals(bill.getString("year") + list.getJSONObject(0).getString("month"), detail.getStringExtra("YEAR_MONTH"));
		// a payment made there reloads the year
		months.removeAllViews();
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, null);
		await(() -> months.getChildCount() == list.length());
		// the staff's phone is offered for a call
		click(a, R.id.ll_yourPhone);
		// The dialog must show the staff mobile from the bill before the call is started.
		confirm(a, bill.getString("tv_staffMobile"), true);
		assertEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void aPersonOfTwoCompaniesSeesWhichIsSelected() throws Exception {
		// The new person becomes a sub-account of two newly registered companies, one per pass of
		// the loop.
		String person = loginNew(1);
		for (int i = 0; i < 2; i++) {
			loginNew(2);
			api("userdf/addsubaccount", "mobile", person);
		}
		loginAs(person);
		// The first owner from order/ownerlist supplies the UID to open.
		BillActivity a = open(api("order/ownerlist").getJSONArray("list").getJSONObject(0).getString("own_uid"));
		click(a, R.id.btn_companyList);
		LinearLayout rows = a.findViewById(R.id.ll_companies);
		assertEquals(2, rows.getChildCount());
		// the popup takes the list's last company as the selected one
		assertFalse(rows.getChildAt(0).findViewById(R.id.iv_flag).isShown());
		assertTrue(rows.getChildAt(1).findViewById(R.id.iv_flag).isShown());
	}

	@Test
	public void theNeighbourYearsAndNoAccount() throws Exception {
		JSONObject bill = api("bill/index", "uid", "1");
		BillActivity a = open("1");
		for (String side : new String[]{"prevYear", "nextYear"}) {
			View link = a.findViewById(side.equals("prevYear") ? R.id.tv_prevYear : R.id.tv_nextYear);
			// A link whose Click flag is not 1 must be invisible, and that side is skipped.
			if (bill.getInt(side + "Click") != 1) {
				assertEquals(View.INVISIBLE, link.getVisibility());
				continue;
			}
			link.performClick();
			// Following a link loads the year named in prevYear or nextYear; the opposite link
			// then returns to the current year.
			await(() -> bill.optString(side).equals(text(a, R.id.tv_year1)));
			click(a, side.equals("prevYear") ? R.id.tv_nextYear : R.id.tv_prevYear);
			await(() -> bill.optString("year").equals(text(a, R.id.tv_year1)));
		}
		// without an account nothing loads
		BillActivity none = Robolectric.buildActivity(BillActivity.class).setup().get();
		// Without a UID extra the content layout never shows.
		assertFalse(none.findViewById(R.id.ll_content).isShown());
	}
}
