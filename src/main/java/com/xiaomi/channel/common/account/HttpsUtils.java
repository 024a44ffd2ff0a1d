/*
 * Fetches a URL with an HTTP GET through SslHttpClient and returns the body as a string. When
 * NetworkUtils says a proxy is needed, the request goes to the proxied URL and the real host
 * travels in the X-Online-Host header. A 2xx status returns the body, or an empty string when
 * there is no entity. Any other status, a network error or a malformed URL returns null.
 */
package com.xiaomi.channel.common.account;

import android.content.Context;

import com.xiaomi.common.NetworkUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpsUtils {

    public static String fetchContent(Context context, String url) {
        try {
            HttpGet request;
            if(NetworkUtils.shouldUseProxy(context)){
                // new URL throws MalformedURLException, which is an IOException, so a bad URL ends
                // in the null return.
                URL urlirl = new URL(url);
                String url_proxy = NetworkUtils.toProxyUrl(urlirl);
                String host = urlirl.getHost();
                request = new HttpGet(url_proxy);
                request.addHeader("X-Online-Host", host);
            }
            else{
                request = new HttpGet(url);
            }
            HttpResponse response = new SslHttpClient(context).execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            MyLog.verbose("Http POST Response Code: " + statusCode);
            if (statusCode >= 200 && statusCode < 300) {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    String content = EntityUtils.toString(httpEntity);
                    if (content != null) {
                        return content;
                    }
                }
                return "";
            }
        } catch (ClientProtocolException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        }
        return null;
    }
}
