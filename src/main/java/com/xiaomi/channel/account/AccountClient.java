/*
 * Both entry points share execute. getAuthResponse appends the encoded parameters to the URL and
 * passes no form; postAuthResponse passes them as the form body. execute sets the timeouts,
 * redirect mode and cookies, sends the request, rejects error statuses, gathers headers and
 * Set-Cookie pairs, and reads the body into an AuthResponse. The connection is disconnected in
 * execute's finally, after the body has been read.
 */
package com.xiaomi.channel.account;

import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.common.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to the sign-in service. The URLs come from NetworkEndpoints; the connection goes to the
 * API host that the host settings give. Parameters go in the query (GET) or the form body (POST); cookies go in the
 * Cookie header. A status of 400 or more is an AccountException.
 */
public class AccountClient {

    /**
     * Applies separately to connecting and to each read, so a whole request can take longer than
     * 30 seconds.
     */
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    public static AuthResponse getAuthResponse(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects) throws IOException, AccountException {
        // Null or empty params give an empty string, which leaves the URL unchanged.
        String query = encode(params);
        if (query.length() > 0) {
            // A URL that already has a query gets "&y=b+c" added; one without a query gets
            // "?y=b+c".
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        return execute(url, null, cookies, followRedirects);
    }

    public static AuthResponse postAuthResponse(String url, Map<String, String> params, Map<String, String> cookies,
            boolean followRedirects) throws IOException, AccountException {
        // encode never returns null, so even empty params make a POST with an empty body. Only the
        // GET path passes a null form.
        return execute(url, encode(params), cookies, followRedirects);
    }

    /**
     * Pairs follow the map's iteration order. URLEncoder applies form encoding, so a space becomes
     * '+'. A null value is sent as "key=".
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static AuthResponse execute(String url, String form, Map<String, String> cookies, boolean followRedirects)
            throws IOException, AccountException {
        HttpURLConnection conn = NetworkUtils.openConnection(AppGlobals.getApplication(), new URL(url));
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            // With redirects off, a 3xx answer is below 400 and is returned as is, so the caller
            // can read its Location header.
            conn.setInstanceFollowRedirects(followRedirects);
            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : cookies.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    // Cookies are joined as "a=1; b=2" without encoding, so values must already be
                    // valid cookie text.
                    sb.append(e.getKey()).append('=').append(e.getValue());
                }
                conn.setRequestProperty("Cookie", sb.toString());
            }
            if (form != null) {
                // A non-null form turns the request into a POST. setDoOutput must come before
                // getOutputStream.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // For a GET, the request is first sent here.
            int status = conn.getResponseCode();
            if (status >= 400) {
                // The error body is never read. The finally block still disconnects.
                throw new AccountException("sign-in service answered " + status + " for " + url);
            }
            Map<String, String> headers = new HashMap<String, String>();
            Map<String, String> setCookies = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key; it and any empty value
                // lists are skipped.
                if (e.getKey() == null || e.getValue().isEmpty()) {
                    continue;
                }
                // Only the first value of a repeated header is kept.
                headers.put(e.getKey(), e.getValue().get(0));
                if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
                    for (String cookie : e.getValue()) {
                        // Only the leading name=value is kept, so "sid=abc; Path=/; HttpOnly"
                        // gives sid=abc. Pairs without a name are skipped, and a repeated name
                        // keeps the last value.
                        String pair = cookie.split(";", 2)[0];
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            setCookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
            }
            return new AuthResponse(status, headers, setCookies, readBody(conn));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads until end of stream and decodes the bytes as UTF-8, whatever charset the response
     * declares.
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
