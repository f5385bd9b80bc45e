/*
 * Installs a process-wide default SSL socket factory for HttpsURLConnection whose trust manager
 * passes server certificate chains to the platform's default X509 trust manager.
 */
package com.priviza.android.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetUtil {

    /**
     * Each server check looks up the default trust manager again. A failure to set up the TLS
     * context only prints the stack trace and leaves the previous default factory in place.
     */
    public static void trustAllHosts() {
        // Create a trust manager that validates server certificate chains against the platform defaults
        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                // No acceptable issuers are advertised.
                return new java.security.cert.X509Certificate[] {};
            }

            public void checkClientTrusted(
                    javax.security.cert.X509Certificate[] x509Certificates,
                    String s) throws javax.security.cert.CertificateException {

            }

            public void checkServerTrusted(
                    javax.security.cert.X509Certificate[] x509Certificates,
                    String s) throws javax.security.cert.CertificateException {

            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                defaultTrustManager().checkServerTrusted(chain, authType);
            }
        }
        };

        // Install the trust manager
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first X509TrustManager from the default TrustManagerFactory initialised with a
     * null KeyStore, which selects the platform's default trust store. A setup failure or a
     * missing manager surfaces as CertificateException, which fails the server check.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

}
