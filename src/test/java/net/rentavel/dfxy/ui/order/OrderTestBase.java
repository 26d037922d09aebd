package net.rentavel.dfxy.ui.order;

import android.view.View;
import android.view.ViewGroup;

import net.rentavel.dfxy.ServerTestBase;

import org.junit.Before;

import stubserver.ApiServer;

/** The order screens' tests: logged in as the seeded company, with a direct line to the stub server. */
public abstract class OrderTestBase extends ServerTestBase {

	@Before
	public void login() {
		loginAs(ApiServer.COMPANY_MOBILE);
	}

	/** A new order of the company's, waiting for service; its id. */
	public static int newOrder() throws Exception {
		return call("order/post", "title", "测试订单", "content", "请上门", "dutymobile", "13800000009", "actfor", "设备部",
				"province", "上海市", "city", "上海市", "district", "浦东新区", "address", "张江路1号",
				"service", "{\"devcat_id\":1,\"devcate\":\"空调维保\",\"devtype\":\"分体空调\",\"servtags\":\"清洗保养\"}")
				.getJSONObject("data").getInt("id");
	}

	/** The order number of the order with this id. */
	static String ordno(int id) throws Exception {
		return call("order/detail", "id", String.valueOf(id)).getJSONObject("data").getString("ordno");
	}

	/** The first view of type c shown under root (dialogs are views added to the screen's root). */
	static <T extends View> T find(View root, Class<T> c) {
		if (c.isInstance(root) && root.isShown()) return c.cast(root);
		if (root instanceof ViewGroup g)
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), c);
				if (t != null) return t;
			}
		return null;
	}
}
