/*
 * Checks the list of invoiceable orders. Its rows must match the server's first page, and
 * submitting with nothing chosen is refused. Select-all toggles every checkbox and the total. One
 * chosen row passes its oid to the apply screen, and an OK result from there reloads the list with
 * nothing chosen.
 */
package net.rentavel.dfxy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import net.rentavel.dfxy.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InvoiceListActivityTest extends CompanyTestBase {

	@Test
	public void choosesOrdersToInvoice() throws Exception {
		JSONArray orders = api("invoice/index", "page", "1").getJSONArray("list");
		InvoiceListActivity a = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
		// Waits until the screen has as many rows with a text_no view as the server returned
		// orders.
		await(() -> rows(a, R.id.text_no).size() == orders.length());
		List<View> rows = rows(a, R.id.text_no);
		assertEquals(orders.getJSONObject(0).getString("ordno"), text(rows.get(0), R.id.text_no));
		assertEquals(orders.getJSONObject(0).getString("moneyText"), text(rows.get(0), R.id.text_money));
		click(a, R.id.ll_submit);
		assertEquals("请选择开票订单", ShadowToast.getTextOfLatestToast());
		// all, then none, then the first one
		click(a, R.id.ll_select);
		assertTrue(a.findViewById(R.id.checkbox_all).isSelected());
		float sum = 0;
		// The expected total is summed as float and shown with two decimals. For example, 100.10
		// and 50.25 give "150.35"; %.2f rounds away the float error.
		for (int i = 0; i < orders.length(); i++) sum += (float) orders.getJSONObject(i).getDouble("money");
		assertEquals(String.format("%.2f", sum), text(a, R.id.text_total));
		for (View row : rows(a, R.id.text_no)) assertTrue(row.findViewById(R.id.checkbox).isSelected());
		click(a, R.id.ll_select);
		assertFalse(a.findViewById(R.id.checkbox_all).isSelected());
		assertEquals("0.00", text(a, R.id.text_total));
		// Clicking a row toggles its checkbox only, leaving the other rows unchosen.
		rows(a, R.id.text_no).get(0).performClick();
		assertTrue(rows(a, R.id.text_no).get(0).findViewById(R.id.checkbox).isSelected());
		assertFalse(rows(a, R.id.text_no).get(1).findViewById(R.id.checkbox).isSelected());
		assertEquals(String.format("%.2f", orders.getJSONObject(0).getDouble("money")), text(a, R.id.text_total));
		click(a, R.id.ll_submit);
		Intent apply = shadowOf(a).getNextStartedActivity();
		assertEquals(InvoiceDetailActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(orders.getJSONObject(0).getString("oid"), apply.getStringExtra("ordids"));
		// an application made: the list reloads
		rows(a, R.id.text_no).get(1).performClick();
		shadowOf(a).receiveResult(apply, android.app.Activity.RESULT_OK, null);
		await(() -> "0.00".equals(text(a, R.id.text_total)));
		// the records
		click(a, R.id.bt_option);
		// The records button opens the invoice record list.
		assertEquals(InvoiceRecordActivity.class.getName(), started(a));
	}
}
