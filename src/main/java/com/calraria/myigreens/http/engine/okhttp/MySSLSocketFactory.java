/*
 * Builds a TLS socket factory that presents a client key and trusts certificates, both taken from
 * BKS keystores in the app's assets. The one static method loads the two stores, builds key and
 * trust managers from them and initialises an SSLContext with those managers. Any exception along
 * the way is printed and the method returns null.
 */
package com.calraria.myigreens.http.engine.okhttp;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * OKHTTP SSLSocekt配置类
 */
public class MySSLSocketFactory {

    /**
     * KeyStore.getInstance throws when no provider offers this type, and the method then returns
     * null.
     */
    private static final String KEYSTORE_TYPE = "BKS";
    private static final String PROTOCOL_TYPE = "TLS";
    private static final String CERTIFICATE_FORMAT = "X509";

    private static final String CLIENT_PRI_KEY = "cer.bks";
    private static final String CLIENT_BKS_PASSWORD = "<keystore-password>";

    /**
     * The trust store is read from the same asset name as the key store, so one file supplies both
     * the client key and the trusted certificates.
     */
    private static final String TRUSTSTORE_PUB_KEY = "cer.bks";
    private static final String TRUSTSTORE_BKS_PASSWORD = "<keystore-password>";

    public static SSLSocketFactory getSSLSocketFactory(Context context) {

        SSLSocketFactory sslSocketFactory = null;

        try {
            // 加载客户端证书和密码
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            KeyStore trustStore = KeyStore.getInstance(KEYSTORE_TYPE);
            InputStream keyStoreIS = context.getAssets().open(CLIENT_PRI_KEY);
            InputStream trustStoreIS = context.getAssets().open(TRUSTSTORE_PUB_KEY);
            // A wrong password or a damaged file throws here, before the streams are closed, and
            // the method returns null.
            keyStore.load(keyStoreIS, CLIENT_BKS_PASSWORD.toCharArray());
            trustStore.load(trustStoreIS, TRUSTSTORE_BKS_PASSWORD.toCharArray());

            // 关闭证书输入流
            keyStoreIS.close();
            trustStoreIS.close();

            // 配置SSL Context 输入
            SSLContext sslContext = SSLContext.getInstance(PROTOCOL_TYPE);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(CERTIFICATE_FORMAT);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(CERTIFICATE_FORMAT);
            trustManagerFactory.init(trustStore);
            // The key manager needs the store password again to recover the private key entries.
            keyManagerFactory.init(keyStore, CLIENT_BKS_PASSWORD.toCharArray());
            // A null SecureRandom makes the context use its default source of randomness.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is null whenever any step above threw, so callers must check it before use.
        return sslSocketFactory;
    }
}
