/*
 * Stands in for the app's API server (the dfxy back end), which can't be had here. A small working
 * replacement on the JDK's HTTP server and org.json: state in memory (Store, with a small seed),
 * every answer computed from that state and the request. Form POSTs (multipart for uploads) to
 * relative paths such as "userdf/login"; answers are {"code","msg","data"}: 0 success, 1 a refusal
 * with its message, -2 when a login is needed and the "token" header (or parameter) is not valid.
 * The endpoints live by area in AccountApi, HomeApi, OrderApi and MineApi.
 * Alone: java -cp <classes>:<android-all jar> stubserver.ApiServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {
	public static final String COMPANY_MOBILE = "13800000001";
	public static final String PERSON_MOBILE = "13900000002";
	public static final String PASSWORD = "dfxy1234";
	static final int PAGE_SIZE = 10;
	static final long SMS_VALID_MS = 10 * 60 * 1000;

	interface Handler { Object handle(Req r) throws Exception; }

	/** A refusal: its code and message go to the client. */
	static final class Refusal extends RuntimeException {
		final int code;
		Refusal(int code, String msg) { super(msg); this.code = code; }
	}

	/** A handler's answer that is an HTML page rather than JSON. */
	record Html(String text) {}

	/** One request: its parameters, uploaded files and the logged-in user (or null). */
	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Store.FileItem> files = new HashMap<>();
		String path;
		Store.User user;
		String msg = "成功";

		String str(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
		String need(String k, String what) {
			String v = str(k);
			if (v.isEmpty()) throw fail("请填写" + what);
			return v;
		}
		int num(String k) {
			try { return Integer.parseInt(str(k)); } catch (NumberFormatException e) { return 0; }
		}
		int page() { return Math.max(1, num("page")); }
	}

	final Store db = new Store();
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Set<String> open = new HashSet<>();
	private final Random random = new Random();

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		AccountApi.install(this);
		HomeApi.install(this);
		OrderApi.install(this);
		MineApi.install(this);
		db.seed();
	}

	public static ApiServer start(int port) {
		try {
			ApiServer s = new ApiServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server could not start on port " + port, e);
		}
	}

	public String getBaseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

	public void stop() { http.stop(0); }

	/** The last SMS code "sent" to mobile for event, while it is valid; else null. */
	public synchronized String lastSmsCode(String mobile, String event) {
		Store.Sms s = db.sms.get(mobile + "/" + event);
		return s == null || s.expires() < System.currentTimeMillis() ? null : s.code();
	}

	/** Makes, keeps and "sends" (logs) a new SMS code. */
	void sendSms(String mobile, String event) {
		String code = String.format("%06d", random.nextInt(1000000));
		db.sms.put(mobile + "/" + event, new Store.Sms(code, System.currentTimeMillis() + SMS_VALID_MS));
		System.out.println("[stub sms] to " + mobile + " (" + event + "): " + code);
	}

	/** Checks and uses up the SMS code for mobile and event. */
	void checkSms(String mobile, String event, String code) {
		if (code.isEmpty()) throw fail("请填写验证码");
		if (!code.equals(lastSmsCode(mobile, event))) throw fail("验证码错误或已过期");
		db.sms.remove(mobile + "/" + event);
	}

	String newToken() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

	/** Registers an endpoint that needs a login. */
	void on(String path, Handler h) { routes.put(path, h); }

	/** Registers an endpoint open without a login. */
	void onOpen(String path, Handler h) { routes.put(path, h); open.add(path); }

	/** Absolute URL of a stored file. */
	String fileUrl(int id) { return id == 0 ? "" : getBaseUrl() + "files/" + id; }

	static Refusal fail(String msg) { return new Refusal(1, msg); }

	/** A JSON object from key/value pairs. */
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return j;
	}

	/** JSONObject.put without its checked exception. */
	static void put(JSONObject j, String k, Object v) {
		try { j.put(k, v); } catch (Exception e) { throw new IllegalArgumentException(e); }
	}

	/** Page n (from 1) of a list, ten items a page. */
	static <T> List<T> page(List<T> all, int n) {
		int from = Math.min(all.size(), (n - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	/** A paged answer as {"list": [...]}. */
	static <T> JSONObject pagedList(List<T> all, int n, java.util.function.Function<T, JSONObject> f) {
		JSONArray a = new JSONArray();
		for (T t : page(all, n)) a.put(f.apply(t));
		return o("list", a);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Req r = new Req();
			r.path = path;
			Object res = null;
			int code = 0;
			try {
				parseForm(ex.getRequestURI().getRawQuery(), r);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/")) parseMultipart(body, ct, r);
				else parseForm(new String(body, UTF_8), r);
				String token = ex.getRequestHeaders().getFirst("token");
				if (token == null || token.isEmpty()) token = r.str("token");
				Integer uid = db.tokens.get(token);
				r.user = uid == null ? null : db.users.get(uid);
				Handler h = path.startsWith("files/") ? this::file : routes.get(path);
				if (h == null) throw new Refusal(404, "没有这个接口: " + path);
				if (r.user == null && !open.contains(path) && !path.startsWith("files/")) throw new Refusal(-2, "请先登录");
				res = h.handle(r);
			} catch (Refusal e) {
				code = e.code;
				r.msg = e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				r.msg = "服务器错误: " + e;
			}
			if (res instanceof Html html) {
				type = "text/html; charset=utf-8";
				out = html.text().getBytes(UTF_8);
			} else if (res instanceof Store.FileItem f) {
				type = f.type;
				out = f.data;
			} else {
				out = o("code", code, "msg", r.msg, "data", res == null ? new JSONObject() : res).toString().getBytes(UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	/** files/<id>: an uploaded or seeded file. */
	private Object file(Req r) {
		String id = r.path.substring(6);
		Store.FileItem f = id.matches("\\d{1,9}") ? db.files.get(Integer.valueOf(id)) : null;
		if (f == null) throw new Refusal(404, "文件不存在");
		return f;
	}

	private static void parseForm(String s, Req r) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0) continue;
			r.p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""),
			FILENAME = Pattern.compile("filename=\"([^\"]*)\""), TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

	/** Text parts become parameters, file parts files (kept in memory). */
	private static void parseMultipart(byte[] body, String ct, Req r) {
		String boundary = "--" + ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), t = TYPE.matcher(head);
			if (!n.find()) continue;
			byte[] bytes = val.getBytes(ISO_8859_1);
			if (f.find()) r.files.put(n.group(1), new Store.FileItem(f.group(1), t.find() ? t.group(1) : "application/octet-stream", bytes));
			else r.p.put(n.group(1), new String(bytes, UTF_8));
		}
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("stub API server at " + s.getBaseUrl());
	}
}
