package net.rentavel.comm.web;

import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.ApiClient;
import net.rentavel.comm.R;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.Head;

/**
 * Shows a web page under a title bar. A path without a scheme is resolved against the API base
 * url. Without a given title, the page's own title is shown. A page hands a result back by calling
 * window.app.onResult(json): the JSON comes back as the String extra "data" with RESULT_OK.
 */
public class WebActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static void startWithNameAndUrl(Context context, String title, String url) {
        context.startActivity(createIntent(context, title, url));
    }

    public static void startForResult(Activity activity, String title, String url, int requestCode) {
        activity.startActivityForResult(createIntent(activity, title, url), requestCode);
    }

    private static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Head head = findViewById(R.id.head);
        String title = getIntentString(EXTRA_TITLE);
        head.setTitle(title);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (StringUtils.isEmpty(title)) {
                    head.setTitle(pageTitle);
                }
            }
        });
        webView.addJavascriptInterface(new AppBridge(), "app");

        String url = getIntentString(EXTRA_URL);
        if (!url.startsWith("http")) {
            url = ApiClient.resolveUrl(url);
        }
        webView.loadUrl(url);
    }

    /**
     * Called by the page as window.app.
     */
    public class AppBridge {
        @JavascriptInterface
        public void onResult(String json) {
            runOnUiThread(() -> {
                Intent data = new Intent();
                data.putExtra("data", json);
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }
}
