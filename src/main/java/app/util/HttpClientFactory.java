/*
 * Lazily builds one shared OkHttpClient and returns that instance on later calls. The TLS setup
 * takes the first X509 trust manager from the platform's default TrustManagerFactory and
 * initialises a TLS SSLContext with it. If either step yields null, the builder keeps OkHttp's own
 * TLS defaults. The client also sets fixed timeouts, the default hostname verifier, no retry on
 * connection failure and a per-host request cap.
 */
package app.util;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * HTTP 客户端工厂
 */
public class HttpClientFactory {

    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        // Built on the first call; later calls return the same instance.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            X509TrustManager trustManager = createTrustManager();
            SSLSocketFactory socketFactory = createSslSocketFactory(trustManager);
            // Both must be non-null, because sslSocketFactory needs the trust manager that backs
            // the factory.
            if (trustManager != null && socketFactory != null) {
                builder.sslSocketFactory(socketFactory, trustManager);
            }
            // Timeouts in seconds: 30 (connect), 20 (read) and 20 (write).
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            // Failed connections are not retried automatically, so the error reaches the caller.
            builder.retryOnConnectionFailure(false);
            client = builder.build();
            // Allows up to 16 concurrent requests to one host instead of the dispatcher's default
            // of 5.
            client.dispatcher().setMaxRequestsPerHost(16);
        }
        return client;
    }

    private static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented.
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 系统默认的证书校验
     */
    private static X509TrustManager createTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CA certificates.
            factory.init((KeyStore) null);
            // Returns the first X509 manager found, or null if there is none or an error occurs.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception ignore) {}
        return null;
    }
}
