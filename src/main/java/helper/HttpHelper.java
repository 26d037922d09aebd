/*
 * Builds a multipart form body from the string fields and file paths. It wraps that body in
 * ProgressBody, which reports bytes as they are written, and adds the token header when there is
 * one. The call is then queued on the shared client, and OkHttp delivers the answer to callback on
 * its own background thread, not on the main thread.
 */
package helper;

import app.util.HttpClientFactory;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import upload.FileUploader;

/**
 * Multipart upload on OkHttp: string fields, then each listed file under its key.
 */
public class HttpHelper {

    /**
     * params may be null, but files may not, since it is looped over without a check. Each path in
     * a list becomes its own part under the same key, sent as application/octet-stream with the
     * file's own name.
     */
    public static void postMultipart(String url, Map<String, String> params, Map<String, List<String>> files,
            String token, FileUploader.ProgressListener progress, Callback callback) {
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) mb.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, List<String>> e : files.entrySet()) {
            for (String path : e.getValue()) {
                File file = new File(path);
                mb.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        Request.Builder rb = new Request.Builder().url(url).post(new ProgressBody(mb.build(), progress));
        // The token travels as a header literally named "token", and only when it is non-empty.
        if (!StringUtils.isEmpty(token)) rb.addHeader("token", token);
        HttpClientFactory.getClient().newCall(rb.build()).enqueue(callback);
    }

    /** Reports the total length once, then the bytes written so far as they go out. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final FileUploader.ProgressListener progress;

        ProgressBody(RequestBody body, FileUploader.ProgressListener progress) {
            this.body = body;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The length is read once and passed with every progress report. Each call to writeTo
            // builds a fresh counting sink, so a rewritten body counts again from zero.
            final long length = contentLength();
            if (progress != null) progress.onTotalLength(length);
            // An example: three 8192-byte writes report 8192, 16384 and 24576 bytes sent, each
            // paired with the same total.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long uploaded;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    uploaded += byteCount;
                    if (progress != null) progress.onProgress(length, uploaded);
                }
            });
            body.writeTo(counting);
            // The buffered wrapper holds back its last bytes until the flush. Without it they
            // would never reach the sink or be counted.
            counting.flush();
        }
    }
}
