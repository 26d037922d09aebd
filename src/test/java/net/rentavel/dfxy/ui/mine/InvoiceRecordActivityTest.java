/*
 * Compares the invoice record list with the server's first page and opens the first issued record.
 * It checks that the click passes that record's id, and that the detail screen, built from that
 * same intent, shows the server's detail fields and one row per order.
 */
package net.rentavel.dfxy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import net.rentavel.dfxy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InvoiceRecordActivityTest extends CompanyTestBase {

	@Test
	public void theRecordsAndOneRecord() throws Exception {
		JSONArray records = api("invoice/lists", "page", "1").getJSONArray("list");
		InvoiceRecordActivity r = Robolectric.buildActivity(InvoiceRecordActivity.class).setup().get();
		await(() -> rows(r, R.id.text_invamt).size() == records.length());
		List<View> rows = rows(r, R.id.text_invamt);
		// issued ends at the first record whose status is "已开票"; at least one is needed, or
		// getJSONObject runs past the end and throws JSONException.
		int issued = 0;
		while (!"已开票".equals(records.getJSONObject(issued).getString("status"))) issued++;
		JSONObject record = records.getJSONObject(issued);
		// Rows and records are matched by index, so the list has to show the records in the
		// server's order.
		View row = rows.get(issued);
		assertEquals(record.getString("company"), text(row, R.id.text_company));
		assertEquals(record.getString("num"), text(row, R.id.text_num));
		assertEquals(record.getString("invamt"), text(row, R.id.text_invamt));
		row.performClick();
		Intent open = shadowOf(r).getNextStartedActivity();
		// The id is compared as an int extra; the default 0 would only pass if the record's id
		// were 0.
		assertEquals(record.getInt("id"), open.getIntExtra("id", 0));

		JSONObject detail = api("invoice/detail", "id", record.getString("id"));
		// Building the detail from the captured intent tests it with exactly the extras the list
		// sent.
		InvoiceRecordDetailActivity d = Robolectric.buildActivity(InvoiceRecordDetailActivity.class, open).setup().get();
		await(() -> d.findViewById(R.id.container_view).isShown());
		assertEquals("已开票", text(d, R.id.text_status));
		// An issued status also marks its view as selected.
		assertTrue(d.findViewById(R.id.text_status).isSelected());
		assertEquals(detail.getString("invnos"), text(d, R.id.text_invno));
		assertEquals(detail.getString("invtype"), text(d, R.id.text_invtype));
		assertEquals(detail.getString("bankcard"), text(d, R.id.text_cn_no));
		assertEquals(detail.getString("idname"), text(d, R.id.text_name));
		assertEquals(detail.getString("address"), text(d, R.id.text_mail_address));
		assertEquals(detail.getString("exno"), text(d, R.id.text_post_no));
		LinearLayout orders = d.findViewById(R.id.ll_order_list);
		assertEquals(detail.getJSONArray("orderList").length(), orders.getChildCount());
		assertEquals(detail.getJSONArray("orderList").getJSONObject(0).getString("ordfee"), text(orders.getChildAt(0), R.id.text_fee));
	}
}
