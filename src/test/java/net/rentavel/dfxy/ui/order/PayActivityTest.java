package net.rentavel.dfxy.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dfxy.R;

public class PayActivityTest extends OrderTestBase {

	/** The payment screen for these extras, once its amounts are shown. */
	private static ActivityController<PayActivity> open(Intent i) {
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, i).setup();
		await(() -> c.get().findViewById(R.id.sv_pay).getVisibility() == View.VISIBLE);
		return c;
	}

	/** Pays with WeChat: the payment goes to the WeChat SDK, which WeChat isn't there to take; nothing is paid. */
	private static void wxUnpaid(ActivityController<PayActivity> c) {
		PayActivity a = c.get();
		ShadowLog.clear();
		click(a, R.id.ll_wx_pay);
		click(a, R.id.fab_submit);
		await(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
		c.pause().resume();
		assertFalse(a.isFinishing());
		assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	/** Pays with Alipay: the served SDK finds no Alipay app and no network here, so nothing is paid. */
	private static void alipayUnpaid(PayActivity a) {
		click(a, R.id.ll_alipay);
		assertFalse(a.findViewById(R.id.ll_wx_pay).isSelected());
		click(a, R.id.fab_submit);
		awaitToast("支付失败");
		assertFalse(a.isFinishing());
	}

	@Test
	public void payAnOrder() throws Exception {
		JSONObject order = call("order/detail", "id", "2").getJSONObject("data");
		ActivityController<PayActivity> c = open(new Intent().putExtra("ordno", order.getString("ordno")));
		PayActivity a = c.get();
		assertEquals("1", text(a, R.id.tv_order_count));
		assertEquals(order.getString("ordfee"), text(a, R.id.tv_payFee));
		assertTrue(a.findViewById(R.id.ll_wx_pay).isSelected());
		// the bank account for a transfer is copied
		click(a, R.id.rl_bankno);
		String card = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals("已复制：\n" + card, ShadowToast.getTextOfLatestToast());
		wxUnpaid(c);
		alipayUnpaid(a);
		assertEquals("待付款", call("order/detail", "id", "2").getJSONObject("data").getString("status"));
	}

	@Test
	public void payAMonthsBill() throws Exception {
		JSONObject order = call("order/detail", "id", "3").getJSONObject("data");
		String month = order.getString("oktime").substring(0, 7);
		ActivityController<PayActivity> c = open(new Intent().putExtra("uid", "1").putExtra("yearMonth", month));
		assertEquals("1", text(c.get(), R.id.tv_order_count));
		assertEquals(order.getString("ordfee"), text(c.get(), R.id.tv_payFee));
		alipayUnpaid(c.get());
		wxUnpaid(c);
		// nothing to pay for: the server's word and no pay controls
		PayActivity none = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("uid", "1").putExtra("yearMonth", "2000-01")).setup().get();
		awaitToast("没有待付款的订单");
		assertFalse(none.findViewById(R.id.sv_pay).isShown());
	}
}
