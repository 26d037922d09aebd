/*
 * Stand-in for the version checker library's request/download builder (AllenVersionChecker's
 * RequestVersionBuilder and DownloadBuilder), which no registry here serves. It requests the URL
 * with OkHttp, hands the body to the listener on the main thread, shows the offered update's title
 * and content in a dialog (layout com.allenliu.versionchecklib.R.layout.version_dialog) and, on
 * confirm, downloads the file from its URL into the download directory.
 */
package builder;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import callback.VersionRequestListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionBuilder {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String requestUrl;
    private VersionRequestListener listener;
    private String downloadApkPath;
    private boolean forceRedownload;

    public VersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public VersionBuilder request(VersionRequestListener listener) {
        this.listener = listener;
        return this;
    }

    public VersionBuilder setDownloadApkPath(String downloadApkPath) {
        this.downloadApkPath = downloadApkPath;
        return this;
    }

    /**
     * False keeps a file already downloaded under the same name.
     */
    public VersionBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public void executeMission(Context context) {
        client.newCall(new Request.Builder().url(requestUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onRequestFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                mainHandler.post(() -> {
                    UpdateInfo info = listener.onRequestSuccess(VersionBuilder.this, body);
                    if (info != null) {
                        showDialog(context, info);
                    }
                });
            }
        });
    }

    private void showDialog(Context context, UpdateInfo info) {
        View view = LayoutInflater.from(context).inflate(R.layout.version_dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText(info.getTitle());
        ((TextView) view.findViewById(R.id.content)).setText(info.getContent());
        new AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", (dialog, which) -> download(context, info.getDownloadUrl()))
                .show();
    }

    /**
     * Unlike the version checker library, which takes a finished download on to installing the
     * APK, this stub only writes the file and shows its path in a toast.
     */
    private void download(Context context, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(downloadApkPath, name == null ? "update.apk" : name);
        if (file.exists() && !forceRedownload) {
            Toast.makeText(context, "已下载：" + file.getPath(), Toast.LENGTH_SHORT).show();
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                mainHandler.post(() -> Toast.makeText(context, "已下载：" + file.getPath(), Toast.LENGTH_SHORT).show());
            }
        });
    }
}
