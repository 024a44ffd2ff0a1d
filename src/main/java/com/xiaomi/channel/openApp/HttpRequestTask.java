/*
 * Performs one HTTP request off the main thread and reports the result to the page through
 * OpenAppBridge.sendStatusIntent. The constructor fixes the shape of the request, and
 * doInBackground dispatches to HttpRequestHelper and returns the body or null. onPostExecute then
 * builds a status list of pluginName, id, an outcome word and, on success, the encoded body.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses among six HttpRequestHelper calls by withParams, method (get or post, case-insensitive) and
 * secure; secure is ignored when withParams is false.
 */
final class HttpRequestTask extends AsyncTask<Void, Integer, String> {
    final boolean withParams;
    final String method;
    final boolean secure;
    final Uri uri;
    final List params;
    final Context context;
    final String pluginName;
    final String id;

    HttpRequestTask(boolean withParams, String method, boolean secure, Uri uri, List params, Context context, String pluginName, String id) {
        this.withParams = withParams;
        this.method = method;
        this.secure = secure;
        this.uri = uri;
        this.params = params;
        this.context = context;
        this.pluginName = pluginName;
        this.id = id;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String rts = null;

        // A method other than get or post matches no branch. A caught MalformedURLException or
        // IOException is only printed. In both cases rts stays null and is reported as an error.
        try {
            if (withParams) {
                if (method.equalsIgnoreCase("get")) {
                    if (secure) {
                        rts = HttpRequestHelper.secureGet(uri, this.params, context);
                    }
                    else {
                        rts = HttpRequestHelper.doGet(uri, this.params, context);
                    }
                }
                else if (method.equalsIgnoreCase("post")) {
                    if (secure) {
                        // The post variants take the URL as a string plus the params list, while
                        // the get variants take the Uri itself.
                        rts = HttpRequestHelper.securePost(context, uri.toString(), params);
                    }
                    else {
                        rts = HttpRequestHelper.doPost(context, uri.toString(), params);
                    }
                }
            }
            else {
                if (method.equalsIgnoreCase("get")) {
                    rts = HttpRequestHelper.simpleGet(uri, context);
                }
                else if(method.equalsIgnoreCase("post")) {
                    // Unlike simpleGet, simplePost is still handed params even though withParams
                    // is false.
                    rts = HttpRequestHelper.simplePost(context, uri.toString(), params);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rts;
    }

    @Override
    protected void onPostExecute(String rts) {
        // Null and empty bodies both count as failure and produce the "error" list.
        if (!TextUtils.isEmpty(rts)) {
            List<String> success = new ArrayList<String>();
            success.add(pluginName);
            success.add(id);
            success.add("success");
            try {
                // URLEncoder form-encodes, turning spaces into "+", so each "+" is replaced by
                // "%20". A literal plus was already encoded as %2B, so only spaces change. For
                // example, "a b&c" becomes "a%20b%26c".
                success.add(URLEncoder.encode(rts, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {

            }
            OpenAppBridge.sendStatusIntent(context, success);
        } else {
            List<String> error = new ArrayList<String>();
            error.add(pluginName);
            error.add(id);
            error.add("error");
            OpenAppBridge.sendStatusIntent(context, error);
            MyLog.a("localApi request api error!!!");
        }
    }
}
