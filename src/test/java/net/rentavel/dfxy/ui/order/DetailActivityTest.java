/*
 * Checks the order detail screen against the stub server's orders: which actions each state shows,
 * payment passing its result back, copying the number, cancelling with a reason, contacting the
 * staff, mailing the detail file, the report page and publishing again. open builds the screen for
 * an order id and waits for its content, and shown tests visibility; both are package-level
 * statics. Order 2 is done and unpaid, order 5 is in service, order 1 has a report, and newOrder
 * gives a waiting order.
 */
package net.rentavel.dfxy.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.dialog.ServiceDialog;
import app.dialog.ViewDialog;
import net.ApiClient;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.home.PublishActivity;

public class DetailActivityTest extends OrderTestBase {

	/** The detail screen of order id, once loaded. */
	static DetailActivity open(int id) {
		// The intent comes from DetailActivity.createIntent, and the screen is returned only once
		// the detail root is VISIBLE, so callers see loaded data.
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, DetailActivity.createIntent(
				org.robolectric.RuntimeEnvironment.getApplication(), id)).setup().get();
		await(() -> a.findViewById(R.id.dfxy_order_detail).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theDetailShowsTheOrderAndTheActionsItsStateAllows() throws Exception {
		// done and unpaid, with a dissent filed
		DetailActivity a = open(2);
		assertEquals("待付款", text(a, R.id.text_status));
		assertEquals("乘客电梯故障维修", text(a, R.id.dfxy_order_detail_main_title));
		assertEquals(ordno(2), text(a, R.id.dfxy_order_detail_id));
		assertEquals("处理中", text(a, R.id.dfxy_order_detail_dissent_status));
		assertTrue(shown(a, R.id.dfxy_order_detail_invoice2) && shown(a, R.id.dfxy_order_detail_prind) && shown(a, R.id.dfxy_order_detail_dissent_view));
		// Neither cancelling nor filing a new dissent is offered once a dissent exists on a done
		// order.
		assertFalse(shown(a, R.id.btn_cancel) || shown(a, R.id.dfxy_order_detail_dissent_btn));
		// the staff's icon shows only while an engineer serves the order
		assertFalse(shown(a, R.id.right_imgbicon));
		click(a, R.id.dfxy_order_detail_expand_btn);
		assertTrue(shown(a, R.id.dfxy_order_detail_expand));
		// paying opens the payment for this order; a payment made ends the detail too
		click(a, R.id.dfxy_order_detail_invoice2);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(ordno(2), pay.getStringExtra("ordno"));
		// A payment result of OK finishes the detail with OK as well.
		shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// in service: only the staff can be contacted
		DetailActivity b = open(5);
		assertTrue(shown(b, R.id.right_imgbicon) && b.findViewById(R.id.right_imgbicon).hasOnClickListeners());
		assertFalse(shown(b, R.id.btn_cancel) || shown(b, R.id.dfxy_order_detail_invoice2) || shown(b, R.id.dfxy_order_detail_prind));
		// waiting: it can be cancelled
		DetailActivity c = open(newOrder());
		assertTrue(shown(c, R.id.btn_cancel));
		assertFalse(shown(c, R.id.dfxy_order_detail_dissent_view) || shown(c, R.id.dfxy_order_detail_invoice2));
		// an order that isn't there: the server's word, no page
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, DetailActivity.createIntent(c, 9999)).setup().get();
		awaitToast("订单不存在");
		assertFalse(shown(d, R.id.dfxy_order_detail));
	}

	@Test
	public void copyTheOrderNumber() throws Exception {
		DetailActivity a = open(2);
		click(a, R.id.dfxy_order_detail_id_container);
		assertEquals("已复制订单编号：" + ordno(2), ShadowToast.getTextOfLatestToast());
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds the bare order number; only the toast carries the prefix.
		assertEquals(ordno(2), cb.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void cancelWithAReason() throws Exception {
		int id = newOrder();
		DetailActivity a = open(id);
		click(a, R.id.btn_cancel);
		// The panel has its own btn_cancel; looking it up inside panel finds that one, not the
		// outer button a.findViewById gives.
		View panel = a.findViewById(R.id.dfxy_order_detail_refnd_panel);
		// without a reason the button does nothing
		panel.findViewById(R.id.btn_cancel).performClick();
		assertFalse(a.isFinishing());
		// A null toast means nothing at all was shown, since no toast came earlier in this test.
		assertNull(ShadowToast.getTextOfLatestToast());
		TextView reason = (TextView) ((android.view.ViewGroup) panel.findViewById(R.id.dfxy_order_detail_refnd_items))
				.getChildAt(0).findViewById(R.id.dfxy_order_detail_refnd_reason_item_text);
		assertEquals("计划有变", reason.getText().toString());
		// The first reason, "计划有变", is chosen before the submit is tried again.
		reason.performClick();
		panel.findViewById(R.id.btn_cancel).performClick();
		await(a::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Unlike api, call's reply wraps the order in "data", where the status is read.
		assertEquals("已取消", call("order/detail", "id", String.valueOf(id)).getJSONObject("data").getString("status"));
	}

	@Test
	public void contactTheStaff() throws Exception {
		DetailActivity a = open(5);
		click(a, R.id.right_imgbicon);
		// The dialog is found by searching the window's views, and it only appears after the
		// contact request returns.
		await(() -> find(a.getWindow().getDecorView(), ServiceDialog.class) != null);
		ServiceDialog d = find(a.getWindow().getDecorView(), ServiceDialog.class);
		JSONObject staff = call("order/contact", "id", "5").getJSONObject("data");
		assertEquals(staff.getString("nickname"), ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals(staff.getString("greeting"), ((TextView) d.findViewById(R.id.tv_welcome)).getText().toString());
		assertEquals(staff.getString("warning"), ((TextView) d.findViewById(R.id.tv_service)).getText().toString());
	}

	@Test
	public void mailTheDetailFile() {
		DetailActivity a = open(1);
		click(a, R.id.dfxy_order_detail_prind);
		ViewDialog d = find(a.getWindow().getDecorView(), ViewDialog.class);
		assertEquals("下载订单详情文件", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
		EditText mail = d.findViewById(R.id.dfxy_order_d_mailhost);
		// With the address left empty, the positive button only shows a toast.
		d.findViewById(R.id.tv_dialog_positive).performClick();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		mail.setText("ops@example.com");
		d.findViewById(R.id.tv_dialog_positive).performClick();
		awaitToast("下载成功");
		// the address is offered again next time
		click(a, R.id.dfxy_order_detail_prind);
		EditText again = find(a.getWindow().getDecorView(), ViewDialog.class).findViewById(R.id.dfxy_order_d_mailhost);
		assertEquals("ops@example.com", again.getText().toString());
	}

	@Test
	public void theReportPage() throws Exception {
		DetailActivity a = open(1);
		click(a, R.id.dfxy_order_detail_trip_report);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("项目服务报告", web.getStringExtra("title"));
		// The report URL is relative and carries the order number and the current token as its
		// query.
		assertEquals("order/report?ordno=" + ordno(1) + "&token=" + ApiClient.getToken(a), web.getStringExtra("url"));
		// not before the project has started
		DetailActivity b = open(newOrder());
		click(b, R.id.dfxy_order_detail_trip_report);
		assertEquals("项目未开始", ShadowToast.getTextOfLatestToast());
		// No activity was started for a project that has not begun.
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void publishAgain() throws Exception {
		DetailActivity a = open(1);
		click(a, R.id.dfxy_order_detail_share);
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), p.getComponent().getClassName());
		// Publishing again passes the order's id, its name and the whole order JSON as the "data"
		// string.
		assertEquals(1, p.getIntExtra("id", 0));
		assertEquals("空调维保", p.getStringExtra("name"));
		assertEquals(ordno(1), new JSONObject(p.getStringExtra("data")).getString("ordno"));
	}
}
