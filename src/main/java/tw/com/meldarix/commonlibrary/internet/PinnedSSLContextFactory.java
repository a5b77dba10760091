/*
 * Turns one X.509 certificate read from a stream into a TLS SSLContext whose trust managers accept
 * only chains anchored at that certificate. The certificate is parsed and refused if its end date
 * has passed. It is then placed alone in an empty in-memory key store, which seeds a trust manager
 * factory whose managers back the context. Failures are logged and yield null; passed to HttpUtil,
 * a null context leaves the default trust in place.
 */
package tw.com.meldarix.commonlibrary.internet;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class PinnedSSLContextFactory {

    private static final String TAG = PinnedSSLContextFactory.class.getSimpleName();

    public static SSLContext getSSLContext(InputStream inputStream) {

        SSLContext sslContext = null;
        try {
            Certificate certificate = loadCertificate(inputStream);
            // An expired certificate returns null before any key store is built; the cast holds
            // because the factory is fixed to X.509.
            if (((X509Certificate) certificate).getNotAfter().before(new Date())) {
                return sslContext;
            }
            KeyStore keyStore = createKeyStore(certificate);
            TrustManager[] trustManager = createTrustManager(keyStore);
            sslContext = createSSLContext(trustManager);
        } catch (CertificateException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to create certificate factory", e);
        } catch (KeyStoreException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get key store instance", e);
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to initialize SSL Context", e);
        }

        return sslContext;
    }
    /**
     * Reads a single certificate; the stream is not closed here, so the caller still owns it.
     */
    private static Certificate loadCertificate(InputStream inputStream) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return certificateFactory.generateCertificate(inputStream);
    }

    private static KeyStore createKeyStore(Certificate certificate) throws KeyStoreException {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, which must be done before
            // setCertificateEntry can be called.
            keyStore.load(null, null);
            // This is the store's only entry, so it becomes the sole trust anchor.
            keyStore.setCertificateEntry("ca", certificate);

        } catch (IOException e) {
            Log.e(TAG, "Could not load key store", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Could not load key store", e);
        } catch (CertificateException e) {
            Log.e(TAG, "Could not load key store", e);
        }
        return keyStore;
    }

    private static TrustManager[] createTrustManager(KeyStore keyStore) throws KeyStoreException {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with this store replaces the system's trusted roots with the pinned
            // certificate.
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Failed to get trues manager factory with default algorithm");
            return null;
        }
    }

    private static SSLContext createSSLContext(TrustManager[] trustManagers) throws KeyManagementException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; null randomness uses the
            // default source.
            sslContext.init(null, trustManagers, null);
            return sslContext;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Failed to initialize SSL context with TLS algorithm", e);
            e.printStackTrace();
            return null;
        }
    }

}
