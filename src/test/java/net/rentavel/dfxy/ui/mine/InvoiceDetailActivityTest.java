/*
 * Applies for an invoice on the first invoiceable order as the company. The title fields come from
 * the server's company data, and the missing contact fields are reported one per submit in a fixed
 * order. A successful submit ends with RESULT_OK. The application is read back through the invoice
 * record API, the next screen must prefill the last contact and region, and a second submit for
 * the same order is refused by the server.
 */
package net.rentavel.dfxy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.rentavel.dfxy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InvoiceDetailActivityTest extends CompanyTestBase {

	/**
	 * The order ids go in as a string extra, and the form is returned only once its container is
	 * shown, so callers never see it loading.
	 */
	private static InvoiceDetailActivity open(String ordids) {
		InvoiceDetailActivity d = Robolectric.buildActivity(InvoiceDetailActivity.class, new Intent().putExtra("ordids", ordids)).setup().get();
		await(() -> d.findViewById(R.id.container_view).isShown());
		return d;
	}

	@Test
	public void appliesForAnInvoice() throws Exception {
		JSONObject order = api("invoice/index", "page", "1").getJSONArray("list").getJSONObject(0);
		JSONObject company = api("invoice/writeinfo");
		// A single order's oid serves as the whole ordids string.
		InvoiceDetailActivity d = open(order.getString("oid"));
		// a company account's title is its certified data, not typed in
		assertEquals(company.getString("company"), text(d, R.id.text_company));
		assertEquals(company.getString("bankcard"), text(d, R.id.text_cn_no));
		assertFalse(d.findViewById(R.id.ll_details2).isShown());
		assertTrue(d.findViewById(R.id.bt_normal).isSelected());
		// the missing fields, one at a time
		click(d, R.id.bt_submit);
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		type(d, R.id.input_lrr_name, "张会计");
		// The phone is typed together with the name, so the next complaint is about the region and
		// no phone message is expected.
		type(d, R.id.input_lrr_tel, "13800000003");
		click(d, R.id.bt_submit);
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		click(d, R.id.bt_region);
		// The picker's default region is accepted as it stands; whatever the button then shows is
		// kept as region for the address check.
		click(d, R.id.btnSubmit);
		String region = text(d, R.id.bt_region);
		click(d, R.id.bt_submit);
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(d, R.id.rcv_address, "张江路88号");
		click(d, R.id.bt_submit);
		await(d::isFinishing);
		assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// sent: the special invoice with the company's title, to the address typed
		JSONObject sent = api("invoice/detail", "id", api("invoice/lists", "page", "1").getJSONArray("list").getJSONObject(0).getString("id"));
		assertEquals("增值税专用发票", sent.getString("invtype"));
		assertEquals(company.getString("creditsno"), sent.getString("creditsno"));
		// The stored address is the region text with the street appended directly, with no
		// separator.
		assertEquals(region + "张江路88号", sent.getString("address"));
		assertEquals(order.getString("ordno"), sent.getJSONArray("orderList").getJSONObject(0).getString("ordno"));
		// the next application starts from this one's contact
		InvoiceDetailActivity again = open(order.getString("oid"));
		assertEquals("张会计", text(again, R.id.input_lrr_name));
		assertEquals(region, text(again, R.id.bt_region));
		// the order is taken: the server refuses it again
		click(again, R.id.bt_submit);
		awaitToast("订单 " + order.getString("ordno") + " 不能开票");
		// A refused submit leaves the form open.
		assertFalse(again.isFinishing());
	}
}
