package net.rentavel.dfxy.ui.home;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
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

import app.AppHelper;
import net.ApiClient;
import net.RequestParams;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import picker.PickerHostActivity;
import stubserver.ApiServer;

/** The home and publish screens' tests: driving a screen, and a direct line to the stub server. */
public abstract class HomeTestBase extends ServerTestBase {
	private static int accounts;

	/** Registers a new account (2 company, 1 person) and logs in as it. */
	public static void loginNew(int type) throws Exception {
		String mobile = String.format("135%04d%04d", (int) (System.nanoTime() / 1000 % 10000), ++accounts);
		api("userdf/smscode", "mobile", mobile, "event", "df_register", "type", String.valueOf(type));
		api("userdf/register", "type", String.valueOf(type), "mobile", mobile, "username", "h" + mobile,
				"password", ApiServer.PASSWORD, "captcha", server.lastSmsCode(mobile, "df_register"));
		Context context = RuntimeEnvironment.getApplication();
		RequestParams p = new RequestParams();
		p.putString("username", mobile);
		p.putString("password", ApiServer.PASSWORD);
		p.putInt("type", type);
		JSONObject[] login = new JSONObject[1];
		ApiClient.postJson(context, "userdf/login", p, (ApiClient.JsonObjectCallback) (code, msg, data) -> login[0] = data);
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

	/** The answer's data. */
	public static JSONObject api(String path, String... kv) throws Exception {
		return call(path, kv).optJSONObject("data");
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

	public static void type(Activity a, int id, String s) {
		((EditText) a.getWindow().getDecorView().findViewById(id)).setText(s);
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

	/** The rows now in the screen's P2RListView, known by a view each row holds. */
	public static List<View> rows(Activity a, int rowView) {
		ListView l = ((P2RListView) a.findViewById(R.id.p2rListView)).getListView();
		shadowOf(l).populateItems();
		List<View> r = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++) if (l.getChildAt(i).findViewById(rowView) != null) r.add(l.getChildAt(i));
		return r;
	}

	/** The next activity of class c that the screen started, skipping others; null if none. */
	public static Intent started(Activity a, Class<?> c) {
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
		return null;
	}

	/** Answers the gallery the screen has just opened with a one-pixel PNG. */
	public static void pickImage(Activity a) throws Exception {
		File f = File.createTempFile("pick", ".png");
		Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		PickerHostActivity h = Robolectric.buildActivity(PickerHostActivity.class, started(a, PickerHostActivity.class)).setup().get();
		shadowOf(h).receiveResult(shadowOf(h).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}
}
