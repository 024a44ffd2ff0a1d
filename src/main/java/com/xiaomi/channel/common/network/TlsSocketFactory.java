/*
 * Apache HttpClient SSL socket factory whose sockets come from its own TLS SSLContext rather than
 * from the truststore passed to the superclass. That context uses the platform's default trust
 * managers. Layered sockets are hostname-checked with whatever verifier is set on the factory.
 * createHttpClient wires the factory into a thread-safe client that serves http on port 80 and
 * https on port 443.
 */
package com.xiaomi.channel.common.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class TlsSocketFactory extends SSLSocketFactory {
  SSLContext sslContext = SSLContext.getInstance("TLS");

  public TlsSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
    super(truststore);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Initialising with a null KeyStore loads the platform default trust store, so the truststore
    // argument plays no part in the certificate checks made by these sockets.
    tmf.init((KeyStore) null);
    sslContext.init(null, tmf.getTrustManagers(), null);
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    // verify throws when the host does not match the certificate, so a mismatched socket is never
    // returned.
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }

  @Override
  public Socket createSocket() throws IOException {
    return sslContext.getSocketFactory().createSocket();
  }


  public static HttpClient createHttpClient() {
      try {
          KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
          // Loading with null creates an empty keystore, which satisfies the superclass
          // constructor.
          trustStore.load(null, null);

          SSLSocketFactory sf = new TlsSocketFactory(trustStore);
          sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
          BasicHttpParams params = new BasicHttpParams();
          HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
          HttpProtocolParams.setContentCharset(params, "UTF-8");
          SchemeRegistry registry = new SchemeRegistry();
          registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
          registry.register(new Scheme("https", sf, 443));
          ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
          return new DefaultHttpClient(ccm, params);
      } catch (Exception e) {
          return new DefaultHttpClient();
      }
  }

}
