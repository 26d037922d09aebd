package net.rentavel.dfxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.AppHelper;
import net.ApiClient;
import net.RequestParams;
import stubserver.ApiServer;

/**
 * Base of the app's tests: one stub API server (stubs/server) for the JVM, which the app reaches
 * through the system property dfxy.base.url. Requests are asynchronous: await() idles the main
 * looper until their callbacks have run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) server = ApiServer.start(0);
		// set each time: another sandbox's copy of this class may have started its own server
		System.setProperty("dfxy.base.url", server.getBaseUrl());
	}

	/** Runs the main looper until cond holds; fails the test after about 10 s. */
	protected static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in with the seed password and stores the login the way LoginActivity does. */
	protected static void loginAs(String mobile) {
		Context context = RuntimeEnvironment.getApplication();
		RequestParams params = new RequestParams();
		params.putString("username", mobile);
		params.putString("password", ApiServer.PASSWORD);
		params.putInt("type", ApiServer.COMPANY_MOBILE.equals(mobile) ? 2 : 1);
		JSONObject[] login = new JSONObject[1];
		ApiClient.postJson(context, "userdf/login", params, (ApiClient.JsonObjectCallback) (code, msg, data) -> {
			assertEquals(msg, 0, code);
			login[0] = data;
		});
		await(() -> login[0] != null);
		AppHelper.saveLoginInfo(context, mobile, ApiServer.PASSWORD, 3);
		AppHelper.saveUserInfo(context, login[0]);
	}
}
