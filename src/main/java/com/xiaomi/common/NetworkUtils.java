/*
 * Every request goes through openConnection. It first moves urls aimed at the default api, upload
 * or download hosts to the host HostManager picks, then chooses a direct connection or the proxy
 * gateway, and sets fixed timeouts. GET and POST then add headers, send, and hand the connection
 * to readResponse, which rejects non-2xx statuses, unzips gzip bodies and decodes the text.
 * downloadToStream instead copies the raw body into the caller's stream. Many public methods
 * forward with default arguments, and the network checks query ConnectivityManager on every call.
 */
package com.xiaomi.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP over HttpURLConnection. On a mobile network whose access point goes through a WAP
 * gateway, requests are sent to the gateway that the system proxy settings name, with the real
 * host in the X-Online-Host header.
 */
public class NetworkUtils {
    private static final String TAG = "common/NetworkUtils";
    /**
     * In milliseconds: 10 s to connect and 15 s between reads, applied to every connection.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    private static final String DEFAULT_CHARSET = "UTF-8";

    // ---------------------------------------------------------------- network state

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active; the callers treat both
        // cases as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The ConnectivityManager type of the connected network, or -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected, such as one still connecting, also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        // The test is >= 0 rather than > 0 because TYPE_MOBILE is 0, so a mobile-only connection
        // counts as available.
        return getNetworkType(context) >= 0;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True on the mobile access point "cmwap", which only reaches the internet through its
     * gateway.
     */
    public static boolean isCmwap(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    /**
     * True on a mobile network whose access point names a proxy in the system settings.
     */
    public static boolean shouldUseProxy(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Wi-Fi never uses the proxy, even when one is configured. getDefaultHost returns null
        // when no proxy is set, and isEmpty treats null as empty.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && !TextUtils.isEmpty(Proxy.getDefaultHost());
    }

    public static boolean useProxy(Context context) {
        return shouldUseProxy(context);
    }

    public static boolean usesWapProxy(Context context) {
        return shouldUseProxy(context);
    }

    /**
     * The url sent to the system proxy instead: same path and query, the proxy's host and port.
     */
    public static String getProxyUrl(URL url) {
        // The url's host and port are replaced by the proxy's; its protocol, path and query are
        // kept, while user info and fragment are dropped. Path "/a" and query "x=1", with proxy
        // host P on port 80, give "<protocol>://P:80/a?x=1".
        StringBuilder sb = new StringBuilder(url.getProtocol()).append("://")
                .append(Proxy.getDefaultHost());
        int port = Proxy.getDefaultPort();
        // getDefaultPort returns -1 when no port is set; then no port is written and the
        // protocol's default port applies.
        if (port > 0) {
            sb.append(':').append(port);
        }
        sb.append(url.getPath());
        if (!TextUtils.isEmpty(url.getQuery())) {
            sb.append('?').append(url.getQuery());
        }
        return sb.toString();
    }

    public static String toProxyUrl(URL url) {
        return getProxyUrl(url);
    }

    // ---------------------------------------------------------------- connections

    /**
     * A connection to the url, through the proxy when shouldUseProxy says so.
     */
    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        // Host selection runs before the proxy check, so X-Online-Host names the chosen host
        // rather than the default one.
        url = toSettingsHost(context, url);
        HttpURLConnection conn;
        // A null context skips the proxy check and connects directly.
        if (context != null && shouldUseProxy(context)) {
            conn = (HttpURLConnection) new URL(getProxyUrl(url)).openConnection();
            // The gateway sees only its own address in the url, so the real destination travels in
            // this header.
            conn.setRequestProperty("X-Online-Host", url.getHost());
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * The program writes its urls against the default hosts of NetworkEndpoints, and the request
     * helpers swap in the host that HostManager picks; a url opened here without them goes to the
     * host that the host settings give for its kind.
     */
    private static URL toSettingsHost(Context context, URL url) throws IOException {
        HostGroup group;
        // Host matching is exact string equality, so a url that writes its host any other way
        // keeps that host.
        if (url.getHost().equals(NetworkEndpoints.apiHost) || url.getHost().equals(NetworkEndpoints.appHost)) {
            group = HostGroup.API;
        } else if (url.getHost().equals(NetworkEndpoints.filesHost)) {
            group = HostGroup.UPLOAD_FILE;
        } else if (url.getHost().equals(NetworkEndpoints.filesDownloadHost)) {
            group = HostGroup.DOWNLOAD_FILE;
        } else {
            return url;
        }
        // With no context, the host map is read through the application from AppGlobals.
        String host = HostManager.selectLeastLoadedHost(
                HostManager.getHostMap(context != null ? context : AppGlobals.getApplication(), group), null);
        // When HostManager has no host for the group, the url is used unchanged rather than
        // failing.
        return TextUtils.isEmpty(host) ? url : new URL(HttpRequestHelper.replaceHost(url.toString(), host));
    }

    public static HttpURLConnection getHttpUrlConnection(Context context, URL url) throws IOException {
        return openConnection(context, url);
    }

    /**
     * "name=value" pairs joined by "&", each part URL-encoded as UTF-8.
     */
    public static String encodeParams(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty string, so a POST with null params sends an empty body.
        if (params == null) {
            return "";
        }
        try {
            for (NameValuePair p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder form-encodes, so a space becomes '+', and a null value is sent as
                // "name=": the pairs (a, "x y") and (b, null) give "a=x+y&b=".
                sb.append(URLEncoder.encode(p.getName(), DEFAULT_CHARSET)).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), DEFAULT_CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static void addHeaders(HttpURLConnection conn, String userAgent, Map<String, String> headers) {
        if (!TextUtils.isEmpty(userAgent)) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        if (headers != null) {
            // These are set after User-Agent, so a "User-Agent" entry in headers replaces the
            // agent argument, since setRequestProperty replaces rather than adds.
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * The body of the response as text; an error status throws IOException.
     */
    private static String readResponse(HttpURLConnection conn, String charset) throws IOException {
        // Asking for the code sends the request, so every header and the body must be in place
        // before this call.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("http status " + code + " for " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        // The body is unzipped only when the server labels it gzip; any other encoding is read as
        // is.
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // A null charset decodes as UTF-8. An unknown charset name throws
            // UnsupportedEncodingException, which is an IOException.
            return out.toString(charset == null ? DEFAULT_CHARSET : charset);
        } finally {
            // Closing and disconnecting in finally releases the connection even when reading or
            // decoding fails.
            in.close();
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream and never returns 0 for a non-empty buffer, so > 0
        // stops only at the end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // ---------------------------------------------------------------- GET

    /**
     * GETs the url and returns the body read in charset (UTF-8 when null).
     */
    public static String doHttpGet(Context context, URL url, boolean followRedirects, String userAgent,
            String charset, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = openConnection(context, url);
        // This applies to this connection only, and HttpURLConnection does not follow a redirect
        // that switches between http and https.
        conn.setInstanceFollowRedirects(followRedirects);
        addHeaders(conn, userAgent, headers);
        return readResponse(conn, charset);
    }

    public static String doHttpGetPlain(Context context, URL url) throws IOException {
        // Follows redirects and sends no user agent or extra headers, decoding the body as UTF-8;
        // the other short GET methods all end here or in doHttpGet.
        return doHttpGet(context, url, true, null, null, null);
    }

    public static String doHttpGetWithHeaders(Context context, URL url, String userAgent, String charset,
            Map<String, String> headers) throws IOException {
        return doHttpGet(context, url, true, userAgent, charset, headers);
    }

    public static String httpGet(Context context, URL url) throws IOException {
        return doHttpGetPlain(context, url);
    }

    public static String httpGet(Context context, URL url, boolean followRedirects, String userAgent,
            String charset, Map<String, String> headers) throws IOException {
        return doHttpGet(context, url, followRedirects, userAgent, charset, headers);
    }

    public static String httpGetWithOptions(Context context, URL url, boolean followRedirects,
            String userAgent, String charset, Map<String, String> headers) throws IOException {
        return doHttpGet(context, url, followRedirects, userAgent, charset, headers);
    }

    public static String downloadString(Context context, URL url) throws IOException {
        return doHttpGetPlain(context, url);
    }

    public static String fetchString(Context context, URL url) throws IOException {
        return doHttpGetPlain(context, url);
    }

    // ---------------------------------------------------------------- POST

    /**
     * POSTs the parameters as a form and returns the body read in charset (UTF-8 when null).
     */
    public static String doHttpPost(Context context, String url, List<NameValuePair> params,
            Map<String, String> headers, String userAgent, String charset) throws IOException {
        HttpURLConnection conn = openConnection(context, new URL(url));
        // Output must be enabled and the method set before the body stream is requested.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Headers are added after Content-Type, so a Content-Type entry in headers overrides the
        // form type.
        addHeaders(conn, userAgent, headers);
        byte[] body = encodeParams(params).getBytes(DEFAULT_CHARSET);
        // The length is counted in bytes and must be set before getOutputStream. The body is then
        // streamed with a matching Content-Length instead of being buffered, and writing a
        // different number of bytes fails.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readResponse(conn, charset);
    }

    public static String doHttpPost(Context context, String url, List<NameValuePair> params)
            throws IOException {
        return doHttpPost(context, url, params, null, null, null);
    }

    // ---------------------------------------------------------------- downloads

    /**
     * Writes the body of url to output; false when the download fails. The output is closed
     * afterwards unless concatenate is set, in which case more can be written to it.
     */
    public static boolean downloadToStream(String url, OutputStream output, boolean concatenate,
            Context context) {
        try {
            HttpURLConnection conn = openConnection(context, new URL(url));
            int code = conn.getResponseCode();
            // A non-2xx status is logged and reported as false rather than thrown, so the caller
            // learns only success or failure.
            if (code < 200 || code >= 300) {
                Log.e(TAG, "http status " + code + " for " + url);
                return false;
            }
            InputStream in = conn.getInputStream();
            try {
                // The body is copied as received, with no gzip handling and no charset decoding.
                copy(in, output);
            } finally {
                in.close();
                conn.disconnect();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            return false;
        } finally {
            // This finally runs on every path (success, bad status or exception), so without
            // concatenate the output is closed even after a failed download.
            if (!concatenate) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
    }

    /**
     * Downloads in the background and passes the outcome to callback on the main thread.
     */
    public static void downloadToStream(String url, FileOutputStream output, Context context,
            boolean concatenate, ResultCallback callback) {
        // Returns at once, without waiting for the download to finish.
        new StreamWriteTask(url, output, callback, concatenate, context).execute();
    }
}
