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

import n8.w_2;

/**
 * HTTP 客户端工厂
 */
public class HttpClientFactory {

    /**
     * Built lazily on the first getClient call and reused afterwards.
     */
    private static w_2 client;

    public static w_2 getClient() {
        if (client == null) {
            w_2.b_2 builder = new w_2.b_2();
            X509TrustManager trustManager = createTrustManager();
            SSLSocketFactory socketFactory = createSslSocketFactory(trustManager);
            // If either trust setup step fails, the builder keeps its own default TLS setup.
            if (trustManager != null && socketFactory != null) {
                builder.g(socketFactory, trustManager);
            }
            // Timeouts in seconds: 30, 20 and 20, set through b, d and h.
            builder.b(30, TimeUnit.SECONDS)
                    .d(20, TimeUnit.SECONDS)
                    .h(20, TimeUnit.SECONDS);
            builder.c(HttpsURLConnection.getDefaultHostnameVerifier());
            builder.e(false);
            client = builder.a();
            client.i().k(16);
        }
        return client;
    }

    private static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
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
        // A null keystore makes the factory use the platform's default trusted certificates. The
        // first X509 manager found is used.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception ignore) {}
        return null;
    }
}
