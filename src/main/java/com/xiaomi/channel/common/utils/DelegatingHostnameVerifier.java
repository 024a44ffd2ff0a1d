package com.xiaomi.channel.common.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Checks host names with the platform's default verifier.
final class DelegatingHostnameVerifier implements HostnameVerifier {
    /**
     * Fetches the default verifier on each call, so a default replaced later through
     * HttpsURLConnection is the one that gets used.
     */
    public boolean verify(String hostname, SSLSession session) { return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session); }
}
