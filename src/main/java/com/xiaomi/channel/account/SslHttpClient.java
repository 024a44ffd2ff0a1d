/*
 * An Apache HTTP client whose HTTPS connections trust a keystore bundled as a raw resource, with a
 * 10-second connect timeout and a 25-second read timeout. The framework calls
 * createClientConnectionManager, which registers plain http on port 80 and https on port 443 with
 * the custom socket factory, behind a single-connection manager.
 */
package com.xiaomi.channel.account;

import android.content.Context;

import com.xiaomi.channel_mface.R;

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

class SslHttpClient extends DefaultHttpClient {
    /**
     * Used to open the keystore resource when the connection manager is created.
     */
    final Context context;

    public SslHttpClient(Context context) {
        this.context = context;
        // Both timeouts are in milliseconds: 10 s to connect and 25 s waiting for data.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 25000);
        setParams(params);
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", createSslSocketFactory(),
                443));
        // SingleClientConnManager holds one connection, so each client serves one request at a
        // time.
        return new SingleClientConnManager(getParams(), registry);
    }

    // Trusts the certificates of the keystore bundled as a raw resource.
    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream in = context.getResources().openRawResource(R.raw.miui);
            try {
                trusted.load(in, "miuirom".toCharArray());
            }
            finally {
                in.close();
            }
            SSLSocketFactory result = new SSLSocketFactory(trusted);
            // Host names are checked by browser rules, which accept wildcard certificates.
            result.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return result;
        }
        catch (Exception e) {
            // Any failure to load the store becomes an AssertionError. That is an Error, so catch
            // blocks for IOException, such as the ones in HttpFetcher, do not catch it.
            throw new AssertionError(e);
        }
    }
}
