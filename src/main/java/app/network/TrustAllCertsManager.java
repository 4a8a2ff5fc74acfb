/*
 * Gives an OkHttp client a TLS setup whose server certificate checks and accepted issuers come
 * from the platform's default X509 trust manager. disableSslChecks builds one shared instance on
 * first use, puts it into a TLS SSLContext, and sets both the resulting socket factory and that
 * same trust manager on the builder. Client certificate checks accept any chain. If setup fails,
 * the exception is printed and the builder keeps its previous socket settings.
 */
package app.network;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

@SuppressLint({"CustomX509TrustManager"})
public class TrustAllCertsManager implements X509TrustManager {
    // Created on the first disableSslChecks call and reused afterwards; index 0 holds the manager
    // handed to OkHttp.
    private static TrustManager[] trustManagers;

    private final X509TrustManager delegate;

    public TrustAllCertsManager() {
        try {
            delegate = platformTrustManager();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        // The first X509TrustManager found is used; if there is none, the constructor wraps the
        // error in IllegalStateException, which disableSslChecks catches.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    public static void disableSslChecks(OkHttpClient.Builder builder) {

        try {
            if (trustManagers == null) {
                trustManagers = new TrustManager[]{new TrustAllCertsManager()};
            }
            // Install the trust manager backed by the platform's trusted certificates
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // Create an ssl socket factory with our trust manager
            final SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
            // OkHttp receives the same trust manager instance that the SSLContext was initialised
            // with.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Do nothing
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException exactly when the platform manager rejects the chain.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
