package net;

import app.util.HttpClientFactory;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import helper.HttpHelper;
import upload.FileUploader;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unified API client for Android.
 *
 * <p>Initialized once via {@link #init}, then used through its static methods.
 * Callbacks are delivered on the main thread.</p>
 */
public class ApiClient {

    /**
     * Set by init; every static entry point returns quietly while this is null.
     */
    private static ApiClient instance;

    private final ConfigProvider config;
    private final LogoutListener expiredListener;
    private final TokenProvider tokenProvider;
    private final boolean debug;

    private ApiClient(ConfigProvider config, LogoutListener expiredListener, TokenProvider tokenProvider, boolean debug) {
        this.config = config;
        this.expiredListener = expiredListener;
        this.tokenProvider = tokenProvider;
        this.debug = debug;
    }

    // ---------------------------------------------------------------------
    // Initialization
    // ---------------------------------------------------------------------

    /**
     * Initialize the global ApiClient.
     *
     * @param config baseUrl + url resolver
     * @param tokenProvider token retrieval provider
     */
    public static void init(ConfigProvider config, LogoutListener expiredListener, TokenProvider tokenProvider, boolean debug) {
        // Replaces any earlier instance; requests already in flight keep the instance they started
        // on.
        instance = new ApiClient(config, expiredListener, tokenProvider, debug);
    }

    /**
     * Returns current api base url.
     *
     * <p>Returns null if not initialized.</p>
     */
    public static String getBaseUrl() {
        // Returns null when init has not run or no config was given.
        if (instance == null) return null;
        if (instance.config == null) return null;
        return instance.config.getBaseUrl();
    }

    /**
     * Resolves an API path into a full URL.
     *
     * <p>Returns null if not initialized.</p>
     */
    public static String resolveUrl(String url) {
        if (instance == null) return null;
        if (instance.config == null) return null;
        return instance.config.resolveUrl(url);
    }

    // ---------------------------------------------------------------------
    // Public long-name API
    // ---------------------------------------------------------------------

    /**
     * Sends a POST request.
     *
     * <p>This method sends a form body when there are no list params.
     * If params contain {@link RequestParams#getListParams()}, it falls back to a
     * multipart upload.</p>
     *
     * @param context caller context (used for token retrieval / relogin)
     * @param url API relative path (e.g. aa/bb/cc)
     * @param params request params
     * @param callback callback interface
     */
    public static void postJson(Context context, String url, RequestParams params, Callback callback) {
        // Without init or a context, this returns without ever calling the callback.
        if (instance == null) return;
        if (context == null) return;
        instance.sendJson(context, url, params, callback);
    }

    /**
     * Sends a multipart upload request with progress callback.
     *
     */
    public static void postFormWithProgress(Context context, String url, RequestParams params,
            JsonObjectCallback callback, final FileUploader.ProgressListener progressListener) {
        if (instance == null) return;
        if (context == null) return;
        instance.sendForm(context, url, params, callback, progressListener);
    }

    // ---------------------------------------------------------------------
    // Core
    // ---------------------------------------------------------------------

    private void sendForm(final Context context, String url, final RequestParams params, final Callback callback, final FileUploader.ProgressListener progressListener) {

        // sendForm and sendJson each hand off to the other on the opposite condition, so the two
        // can never bounce back and forth.
        final Map<String, List<String>> list = params.getListParams();
        if (null == list || list.isEmpty()) {
            // no list params: plain form post
            sendJson(context, url, params, callback);
            return;
        }
        // upload multipart
        final String resolvedUrl = config.resolveUrl(url);
        // The token is fetched fresh for every request.
        final String token = tokenProvider.getToken(context);
        HttpHelper.postMultipart(resolvedUrl, params.getStringParams(), list, token,
                progressListener, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        postFailure(callback);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // This route passes the resolved URL, while the form route passes the
                        // relative path; the heartbeat check in handleResponse compares against
                        // the relative path.
                        handleResponse(context, callback, response, resolvedUrl, params.getStringParams());
                    }
        });
    }

    private void sendJson(final Context context, final String url, final RequestParams params, final Callback callback) {

        final Map<String, List<String>> list = params.getListParams();
        // List params? then multipart without progress reporting
        if (null != list && !list.isEmpty()) {
            // No-op listener, because callers of postJson get no progress reporting.
            final FileUploader.ProgressListener progressListener = new FileUploader.ProgressListener() {
                @Override
                public void onProgress(long length, long uploaded) {

                }

                @Override
                public void onTotalLength(long length) {

                }
            };
            sendForm(context, url, params, callback, progressListener);
            return;
        }

        // form body
        final String resolvedUrl = config.resolveUrl(url);
        final OkHttpClient client = HttpClientFactory.getClient();
        final Map<String, String> kv = params.getStringParams();

        FormBody.Builder fb = new FormBody.Builder();
        if (null != kv && !kv.isEmpty()) {
            for (Map.Entry<String, String> entry : kv.entrySet()) {
                fb.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody body = fb.build();

        Request.Builder rb = new Request.Builder();
        final String token = tokenProvider.getToken(context);
        // The token header is sent only when a non-empty token exists.
        if (!StringUtils.isEmpty(token)) rb.addHeader("token", token);

        Request request = rb.url(resolvedUrl).post(body).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // kv is the live string map and is only read again for the debug log.
                handleResponse(context, callback, response, url, kv);
            }
        });
    }

    /**
     * Delivers a network error to the callback on the main thread.
     */
    private void postFailure(final Callback callback) {
        // Posting to the main looper keeps callback delivery on the main thread, whatever thread
        // the HTTP library calls from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                runFailure(callback);
            }
        });
    }

    private void handleResponse(final Context context, final Callback callback, Response response, final String url, final Map<String, String> kv) {
        if (null == callback) return;
        String json = null;
        try {
            // With no response body, this returns without calling the callback.
            if (null == response.body()) return;
            // A read failure is swallowed, leaving json null and so taking the empty-body branch
            // below.
            json = response.body().string();
        } catch (IOException e) {}

        Handler handler = new Handler(Looper.getMainLooper());
        // An empty or unread body is reported through the -404 network-error path.
        if (StringUtils.isEmpty(json)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runFailureOnMain(callback);
                }
            });
            return;
        }

        // Heartbeat requests are left out of the debug log.
        if (this.debug && !"common/heartbeat".equals(url)) {
            final StringBuilder sb = new StringBuilder();
            sb.append(" \n");
            sb.append("==============================================================================================================================\n");
            sb.append("== http: ").append(url).append("\n");
            if (null != kv && !kv.isEmpty()) {
                for (Map.Entry<String, String> entry : kv.entrySet()) {
                    sb.append("== ").append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
                }
            }
            String dbg = "";
            if (null != json) {
                // Long bodies are cut for logging; a 5000-character response logs only its first
                // 1900 characters.
                dbg = json.length() > 1900 ? json.substring(0, 1900) : json;
            }
            sb.append("== response: ").append(dbg).append("\n");
            sb.append("==============================================================================================================================");

            Log.e("DB", sb.toString());
        }

        final String finalJson = json;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchParsed(context, callback, finalJson);
            }
        });
    }

    private void dispatchParsed(Context context, Callback callback, String json) {
        parseAndDispatch(context, callback, json);
    }

    private void dispatchNetworkError(Callback callback) {
        if (null == callback) return;
        // Network errors use code -404 with a fixed message and null data; the first matching
        // callback type wins, in the same order as parseAndDispatch.
        if (callback instanceof JsonObjectCallback) {
            ((JsonObjectCallback) callback).onJsonObject(-404, "\u3000\u3000\u7f51\u7edc\u5f02\u5e38\u3000\u3000", null);
        } else if (callback instanceof JsonListCallback) {
            ((JsonListCallback) callback).onJsonList(-404, "\u3000\u3000\u7f51\u7edc\u5f02\u5e38\u3000\u3000", null);
        } else if (callback instanceof StringListCallback) {
            ((StringListCallback) callback).onStringList(-404, "\u3000\u3000\u7f51\u7edc\u5f02\u5e38\u3000\u3000", null);
        } else if (callback instanceof ErrorCallback) {
            ((ErrorCallback) callback).onError(-404, "\u3000\u3000\u7f51\u7edc\u5f02\u5e38\u3000\u3000");
        }
    }

    private void parseAndDispatch(Context context, Callback callback, String json) {
        if (null == callback) return;
        final JSONObject root = JsonUtil.parseJsonObject(json);
        // -1 is the fallback when the response has no usable code.
        final int code = JsonUtil.getIntOrDefault(root, "code", -1);
        final String msg = JsonUtil.getString(root, "msg");
        // code -2: token expired, hand over to the logout listener
        if (code == -2) {
            if (null != this.expiredListener) {
                this.expiredListener.onTokenExpired(context);
                return;
            }
        }
        // A callback implementing several interfaces is called only once, for the first match in
        // this order: object, list, string list, error. A plain Callback receives nothing.
        if (callback instanceof JsonObjectCallback) {
            final JSONObject data = JsonUtil.getJsonObject(root, "data");
            ((JsonObjectCallback) callback).onJsonObject(code, msg, data);
        } else if (callback instanceof JsonListCallback) {
            final List<JSONObject> data = JsonUtil.getObjectList(root, "data");
            ((JsonListCallback) callback).onJsonList(code, msg, data);
        } else if (callback instanceof StringListCallback) {
            final List<String> data = JsonUtil.getStringList(root, "data");
            ((StringListCallback) callback).onStringList(code, msg, data);
        } else if (callback instanceof ErrorCallback) {
            ((ErrorCallback) callback).onError(code, msg);
        }
    }

    private void runFailure(final Callback callback) {
        dispatchNetworkError(callback);
    }

    private void runFailureOnMain(final Callback callback) {
        dispatchNetworkError(callback);
    }

    public static void logout(Context context) {
        if (instance == null) return;
        if (context == null) return;
        // Uses the same listener that a -2 response triggers.
        if (instance.expiredListener != null) instance.expiredListener.onTokenExpired(context);
    }

    public static String getToken(Context context) {
        if (instance == null) return null;
        // Returns null when init has not run or no token provider was given.
        if (instance.tokenProvider == null) return null;
        return instance.tokenProvider.getToken(context);
    }

    // ---------------------------------------------------------------------
    // Providers + Callbacks
    // ---------------------------------------------------------------------

    /** Provides baseUrl and URL resolving rules. */
    public interface ConfigProvider {

        /**
         * Gets API base url.
         */
        String getBaseUrl();

        /**
         * Resolves an API path into a full request URL.
         */
        String resolveUrl(String url);
    }

    public interface LogoutListener {
        /**
         * Called when the token has expired or on logout.
         */
        void onTokenExpired(Context context);
    }

    /** Provides current token. */
    public interface TokenProvider {

        /**
         * Gets token from the provided context.
         */
        String getToken(Context context);
    }

    /**
     * Marker callback type.
     */
    public interface Callback {
    }

    public interface ErrorCallback extends Callback {

        /**
         * Called on main thread with API code + message.
         */
        void onError(int code, String msg);
    }

    /** Callback for JSON object response. */
    public interface JsonObjectCallback extends Callback {

        /**
         * Called on main thread with parsed API code + msg + data.
         */
        void onJsonObject(int code, String msg, JSONObject data);
    }

    /** Callback for JSON array response under e.g. "data": [ ... ]. */
    public interface JsonListCallback extends Callback {

        /**
         * Called on main thread with parsed API code + msg + list.
         */
        void onJsonList(int code, String msg, List<JSONObject> list);
    }

    /** Callback for string array response under e.g. "data": [ ... ]. */
    public interface StringListCallback extends Callback {

        /** Called on main thread with parsed API code + msg + list. */
        void onStringList(int code, String msg, List<String> list);
    }
}
