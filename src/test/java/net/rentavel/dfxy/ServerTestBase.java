package net.rentavel.dfxy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.AppHelper;
import net.ApiClient;
import net.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RListView;
import picker.PickerHostActivity;
import stubserver.ApiServer;

/**
 * Base of the app's tests: one stub API server (stubs/server) for the JVM, which the app reaches
 * through the system property dfxy.base.url. Requests are asynchronous: await() idles the main
 * looper until their callbacks have run. Also the helpers that drive a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected static ApiServer server;
	private static int accounts;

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
		login(mobile, ApiServer.COMPANY_MOBILE.equals(mobile) ? 2 : 1);
		AppHelper.saveLoginInfo(RuntimeEnvironment.getApplication(), mobile, ApiServer.PASSWORD, 3);
	}

	/** Registers a new account (2 company, 1 person) and logs in as it; its mobile, also stored locally. */
	public static String loginNew(int type) throws Exception {
		String mobile = String.format("136%04d%04d", (int) (System.nanoTime() / 1000 % 10000), ++accounts);
		api("userdf/smscode", "mobile", mobile, "event", "df_register", "type", String.valueOf(type));
		api("userdf/register", "type", String.valueOf(type), "mobile", mobile, "username", "u" + mobile,
				"password", ApiServer.PASSWORD, "captcha", server.lastSmsCode(mobile, "df_register"));
		login(mobile, type);
		AppHelper.saveMobile(RuntimeEnvironment.getApplication(), mobile);
		return mobile;
	}

	private static void login(String mobile, int type) {
		Context context = RuntimeEnvironment.getApplication();
		RequestParams params = new RequestParams();
		params.putString("username", mobile);
		params.putString("password", ApiServer.PASSWORD);
		params.putInt("type", type);
		JSONObject[] login = new JSONObject[1];
		ApiClient.postJson(context, "userdf/login", params, (ApiClient.JsonObjectCallback) (code, msg, data) -> {
			assertEquals(msg, 0, code);
			login[0] = data;
		});
		await(() -> login[0] != null);
		AppHelper.saveUserInfo(context, login[0]);
	}

	/** Posts to the stub server as the logged-in user; the whole answer. */
	public static JSONObject call(String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		String token = ApiClient.getToken(RuntimeEnvironment.getApplication());
		if (token != null) c.setRequestProperty("token", token);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		c.getOutputStream().write(b.toString().getBytes(UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}

	/** The answer's data, null when refused. */
	public static JSONObject api(String path, String... kv) throws Exception {
		JSONObject answer = call(path, kv);
		return answer.getInt("code") == 0 ? answer.optJSONObject("data") : null;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static void type(View v, int id, String s) {
		((EditText) v.findViewById(id)).setText(s);
	}

	public static void type(Activity a, int id, String s) {
		type(a.getWindow().getDecorView(), id, s);
	}

	/** Types into the edit of a labelled input row. */
	public static void typeInRow(Activity a, int row, String text) {
		((EditText) a.findViewById(row).findViewById(R.id.edit)).setText(text);
	}

	/** Waits for this toast. */
	public static void awaitToast(String s) {
		await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Answers the confirm dialog, after checking its question. */
	public static void confirm(Activity a, String question, boolean yes) {
		assertEquals(question, text(a, R.id.tv_dialog_title));
		click(a, yes ? R.id.tv_dialog_positive : R.id.tv_dialog_negative);
	}

	/** The rows now in a list of the screen (a P2RListView), known by a view each row holds. */
	public static List<View> rows(Activity a, int list, int rowView) {
		ListView l = ((P2RListView) a.findViewById(list)).getListView();
		shadowOf(l).populateItems();
		List<View> r = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++) if (l.getChildAt(i).findViewById(rowView) != null) r.add(l.getChildAt(i));
		return r;
	}

	/** The rows now in the screen's list. */
	public static List<View> rows(Activity a, int rowView) {
		return rows(a, R.id.p2rListView, rowView);
	}

	/** The next activity of class c that the screen started, skipping others; null if none. */
	public static Intent started(Activity a, Class<?> c) {
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
		return null;
	}

	/** The class of the next activity the screen started. */
	public static String started(Activity a) {
		Intent i = shadowOf(a).peekNextStartedActivity();
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	/** Answers the gallery the screen has just opened with a one-pixel PNG. */
	public static void pickImage(Activity a) throws Exception {
		File f = File.createTempFile("pick", ".png");
		Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		PickerHostActivity h = Robolectric.buildActivity(PickerHostActivity.class, started(a, PickerHostActivity.class)).setup().get();
		shadowOf(h).receiveResult(shadowOf(h).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}
}
