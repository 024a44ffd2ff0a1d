/*
 * Runs a GET request on a background thread and reports its outcome to the page through
 * OpenAppBridge.sendStatusIntent on the main thread. doInBackground picks the plain or secure
 * HttpRequestHelper call from apiType and returns the body or null. onPostExecute turns that into
 * a status list that starts with pluginName and id.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

final class ApiRequestTask extends AsyncTask<Void, Integer, String> {
    final String apiType;
    final Uri uri;
    final List params;
    final Context context;
    final String pluginName;
    final String id;

    ApiRequestTask(String apiType, Uri uri, List params, Context context, String pluginName, String id) {
        this.apiType = apiType;
        this.uri = uri;
        this.params = params;
        this.context = context;
        this.pluginName = pluginName;
        this.id = id;
    }

    @Override
    protected String doInBackground(Void... params) {
        String rts = null;
        // apiType "1" selects doGet and "2" selects secureGet. Any other value leaves rts null,
        // which onPostExecute reports as an error. apiType must not be null because equals is
        // called on it.
        if (apiType.equals("1")) {
            try {
                rts = HttpRequestHelper.doGet(uri, this.params, context);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (apiType.equals("2")) {
            try {
                rts = HttpRequestHelper.secureGet(uri, this.params, context);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A caught MalformedURLException or IOException is only printed and also leaves rts null,
        // so network failures surface as the same error status.
        return rts;

    }

    @Override
    protected void onPostExecute(String rts) {
        // An empty body counts as failure too. On success the raw body is sent unencoded as the
        // fourth entry.
        if (!TextUtils.isEmpty(rts)) {
            List<String> success = new ArrayList<String>();
            success.add(pluginName);
            success.add(id);
            success.add("success");
            success.add(rts);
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
