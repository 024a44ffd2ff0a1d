/*
 * X509TrustManager whose two check methods return without throwing for any chain or auth type, and
 * whose getAcceptedIssuers returns null. It keeps a reference to a TlsSocketFactory.
 */
package com.xiaomi.channel.common.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

  final TlsSocketFactory factory;

  TrustAllManager(final TlsSocketFactory factory) {
    this.factory = factory;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) {
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) {
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return null;
  }

}
