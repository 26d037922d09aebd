package net.rentavel.dfxy.ui.order;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.ApiClient;
import net.rentavel.dfxy.ServerTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The order screens' tests: logged in as the seeded company, with a direct line to the stub server. */
abstract class OrderTestBase extends ServerTestBase {

	@Before
	public void login() {
		loginAs(ApiServer.COMPANY_MOBILE);
	}

	/** Posts to the stub server as the logged-in user, as the app would; returns the whole answer. */
	static JSONObject api(String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("token", ApiClient.getToken(RuntimeEnvironment.getApplication()));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(b.toString().getBytes(UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}

	/** A new order of the company's, waiting for service; its id. */
	static int newOrder() throws Exception {
		return api("order/post", "title", "测试订单", "content", "请上门", "dutymobile", "13800000009", "actfor", "设备部",
				"province", "上海市", "city", "上海市", "district", "浦东新区", "address", "张江路1号",
				"service", "{\"devcat_id\":1,\"devcate\":\"空调维保\",\"devtype\":\"分体空调\",\"servtags\":\"清洗保养\"}")
				.getJSONObject("data").getInt("id");
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for this toast. */
	static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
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
