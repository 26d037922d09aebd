/*
 * Drives ApiClient against the stub server and two local sockets: four callback types, a stale
 * token, an unreachable port and an empty reply, and an upload with progress. Each callback
 * appends its arguments to calls, so a test waits on the list's size and then checks code, message
 * and data.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.AppHelper;
import net.rentavel.dfxy.ServerTestBase;
import stubserver.ApiServer;
import upload.FileUploader;

/** ApiClient's dispatch by callback type and answer code, and RequestParams' form/multipart split. */
public class ApiClientTest extends ServerTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each entry is code, message and data, or only code and message for an ErrorCallback.
	 */
	private final List<Object[]> calls = new ArrayList<>();

	private RequestParams login(String password) {
		RequestParams p = new RequestParams();
		p.putString("username", ApiServer.PERSON_MOBILE);
		p.putString("password", password);
		p.putInt("type", 1);
		return p;
	}

	private void post(String url, RequestParams params) {
		// The cast fixes which callback interface the lambda implements, so the data arrives as
		// one JSONObject.
		ApiClient.postJson(app, url, params, (ApiClient.JsonObjectCallback) (c, m, d) -> calls.add(new Object[] {c, m, d}));
	}

	@Test
	public void callbackTypeDecidesWhatDataIsHandedOn() {
		loginAs(ApiServer.PERSON_MOBILE);
		post("userdf/login", login(ApiServer.PASSWORD));
		ApiClient.postJson(app, "moments/index", new RequestParams(), (ApiClient.JsonListCallback) (c, m, l) -> calls.add(new Object[] {c, m, l}));
		ApiClient.postJson(app, "common/jobpost", new RequestParams(), (ApiClient.StringListCallback) (c, m, l) -> calls.add(new Object[] {c, m, l}));
		ApiClient.postJson(app, "userdf/login", login("wrong"), (ApiClient.ErrorCallback) (c, m) -> calls.add(new Object[] {c, m}));
		// The four posts run together and may answer in any order, so the loop tells them apart by
		// shape, not position.
		await(() -> calls.size() == 4);
		for (Object[] call : calls) {
			if (call.length == 2) { // the refusal
				assertEquals(1, call[0]);
				assertEquals("账号或密码错误", call[1]);
				continue;
			}
			assertEquals(0, call[0]);
			// A string list must hold a job title; an object list must start with a JSONObject.
			if (call[2] instanceof JSONObject) assertTrue(((JSONObject) call[2]).optString("token").length() > 0);
			else assertTrue(((List<?>) call[2]).get(0) instanceof String ? ((List<?>) call[2]).contains("总经理") : ((List<?>) call[2]).get(0) instanceof JSONObject);
		}
	}

	@Test
	public void expiredLoginIsClearedAndLoginOpensWithoutCallback() throws Exception {
		loginAs(ApiServer.PERSON_MOBILE);
		AppHelper.saveUserInfo(app, new JSONObject().put("token", "expired")); // the server knows no such token
		post("userdf/index", new RequestParams());
		// App's LogoutListener starts LoginActivity from the application context, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("net.rentavel.dfxy.ui.front.LoginActivity", next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The logout listener has cleared the saved user, so no token is left.
		assertNull(AppHelper.getToken(app));
		// Draining the main looper runs any callback still queued, so an empty calls list shows
		// none was posted.
		ShadowLooper.idleMainLooper();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void networkErrorAndEmptyBodyCallBackOnceWithMinus404() throws Exception {
		int closed;
		// Binding port 0 takes a free port; closing it at once leaves a port where connections are
		// refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// A length of -1 sends the 200 headers with no body at all.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			post("http://127.0.0.1:" + closed + "/x", new RequestParams());
			post("http://127.0.0.1:" + empty.getAddress().getPort() + "/x", new RequestParams());
			await(() -> calls.size() >= 2);
			// The pause and drain give a second callback time to arrive, so a size of exactly 2
			// shows each failure called back once.
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			assertEquals(2, calls.size());
			for (Object[] call : calls) {
				assertEquals(-404, call[0]);
				// The message is padded on both sides with two ideographic spaces.
				assertEquals("\u3000\u3000网络异常\u3000\u3000", call[1]);
			}
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void listParamsGoAsMultipartWithProgressOthersAsForm() throws Exception {
		loginAs(ApiServer.COMPANY_MOBILE);
		File file = File.createTempFile("upload", ".jpg");
		// 5000 zero bytes stand for the image content.
		Files.write(file.toPath(), new byte[5000]);
		RequestParams params = new RequestParams();
		params.putList("file", Collections.singletonList(file.getPath()));
		params.putString("event", "license");
		// The total starts at -1, so an onProgress before onTotalLength fails the check in
		// onProgress.
		long[] progress = {-1, 0};
		ApiClient.postFormWithProgress(app, "common/upload", params, (c, m, d) -> calls.add(new Object[] {c, m, d}),
				new FileUploader.ProgressListener() {
					@Override
					public void onProgress(long length, long uploaded) {
						assertEquals(progress[0], length);
						progress[1] = uploaded;
					}

					@Override
					public void onTotalLength(long length) {
						progress[0] = length;
					}
				});
		await(() -> calls.size() == 1);
		assertEquals("上传成功", calls.get(0)[1]);
		assertTrue(((JSONObject) calls.get(0)[2]).optInt("id") > 0);
		// The total is above 5000 because the multipart body adds boundaries, part headers and the
		// event field.
		assertTrue(progress[0] > 5000);
		// The last progress report equals the total, so the whole body was reported sent.
		assertEquals(progress[0], progress[1]);

		params.getListParams().clear(); // no list: a form post, so the server sees no file
		post("common/upload", params);
		await(() -> calls.size() == 2);
		// The server's answer names the missing file, which shows no file part was sent.
		assertEquals("请选择文件", calls.get(1)[1]);
	}
}
