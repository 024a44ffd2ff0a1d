/*
 * Builds an Apache HTTP client whose HTTPS connections trust only the certificates in a BKS
 * keystore read from an app raw resource. The constructor stores the context and sets timeouts.
 * When DefaultHttpClient first asks for a connection manager, createClientConnectionManager
 * registers plain HTTP on port 80 and HTTPS on port 443, with a socket factory built from that
 * keystore. The context must be set before the connection manager is first requested.
 */
package com.xiaomi.channel.common.account;

import android.content.Context;

import com.xiaomi.channel.common.LogConfigRes;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP client that trusts the certificates of the bundled BKS keystore for HTTPS.
 */
class SslHttpClient extends DefaultHttpClient {
    final Context context;

    public SslHttpClient(Context context) {
        this.context = context;
        HttpParams httpParams = new BasicHttpParams();
        // Connect timeout is 10 * 1000 = 10,000 ms and read timeout is 25 * 1000 = 25,000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 25 * 1000);
        // These params replace the defaults, and createClientConnectionManager reads them back
        // through getParams, so the connection manager gets these timeouts.
        setParams(httpParams);
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream in = context.getResources().openRawResource(LogConfigRes.trust_store);
            try {
                trusted.load(in, "miuirom".toCharArray());
            } finally {
                // The finally block closes the resource stream whether or not load succeeds.
                in.close();
            }
            // The keystore serves only as the trust store, so a server certificate must chain to
            // one of its entries.
            SSLSocketFactory f = new SSLSocketFactory(trusted);
            // Host names are checked the browser-compatible way, where a wildcard certificate also
            // covers deeper subdomains.
            f.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return f;
        } catch (Exception e) {
            // Any failure to read or load the keystore is rethrown as an AssertionError, which is
            // an Error, so callers catching Exception will not catch it.
            throw new AssertionError(e);
        }
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", createSslSocketFactory(), 443));
        // SingleClientConnManager keeps one connection at a time, so this client serves one
        // request at a time.
        return new SingleClientConnManager(getParams(), registry);
    }
}
