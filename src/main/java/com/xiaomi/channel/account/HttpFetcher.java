/*
 * Performs one HTTP GET through SslHttpClient and returns the reply as text. A 2xx reply gives its
 * body, or an empty string when it has no body, while any other status or an I/O error gives null.
 * When NetworkUtils reports a WAP proxy, the request goes to the proxy URL and carries the real
 * host in a header.
 */
package com.xiaomi.channel.account;

import android.content.Context;

import com.xiaomi.common.NetworkUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
    
    public static String httpGet(Context context, String url) {
        try {
            HttpGet get = null;
            
            if (NetworkUtils.usesWapProxy(context)) {
                // Request the proxy address and pass the real host in a header.
                URL urlObj = new URL(url);
                String newUrl = NetworkUtils.getProxyUrl(urlObj);
                String host = urlObj.getHost();
                
                get = new HttpGet(newUrl);
                get.addHeader("X-Online-Host", host);
            } else {
                get = new HttpGet(url);
            }
            
            // A new client is built on each call, so each request loads the keystore and opens its
            // own connection.
            SslHttpClient client = new SslHttpClient(context);
            HttpResponse httpresponse = client.execute(get);
            StatusLine statusLine = httpresponse.getStatusLine();
            int responseCode = statusLine.getStatusCode();
            MyLog.info("Http POST Response Code: " + responseCode);
            
            // Only 2xx counts as success. For example, a 404 falls through to return null.
            if (responseCode >= 200 && responseCode < 300) {
                HttpEntity entity = httpresponse.getEntity();
                if (entity != null) {
                    String conn = EntityUtils.toString(entity);
                    if (conn != null) {
                        return conn;
                    }
                }
                return "";
            }
        } catch (ClientProtocolException e) {
            MyLog.exception(e);
        } catch (IOException e) {
            MyLog.exception(e);
        }
        return null;
    }

}
