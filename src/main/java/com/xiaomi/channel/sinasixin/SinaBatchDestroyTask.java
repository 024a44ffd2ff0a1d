/*
 * Deletes the whole conversation with one peer. The background step posts a request whose url
 * parameter names the batch-delete API call. The UI step parses the JSON reply and either reports
 * session expiry or deletes the thread locally.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.common.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class SinaBatchDestroyTask extends AsyncTask<Void, Void, String> {
    final Context context;
    final String uid;
    final SinaSixinManager manager;

    SinaBatchDestroyTask(SinaSixinManager mgr, Context ctx, String to) {
        this.manager = mgr;
        this.context = ctx;
        this.uid = to;
    }

    @Override
    protected String doInBackground(Void... params) {
        XiaoMiJID mi = XiaoMiAccount.getInstance(context);
        // This local uid is the signed-in user and shadows the field, so the peer id is read as
        // this.uid below.
        String uid = mi.getUserId();
        String url = String.format(NetworkEndpoints.socialWeiboUrl, uid);
        List<NameValuePair> nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("uuid", uid));
        nvps.add(new BasicNameValuePair("url", "https://api.weibo.com/2/direct_messages/destroy_batch.json"));
        nvps.add(new BasicNameValuePair("post", "true"));
        // The peer id goes in its own list, which is encoded into the single params value that the
        // outer request carries.
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("uid", this.uid));
        String encoded = NetworkUtils.encodeParams(param);
        nvps.add(new BasicNameValuePair("params", encoded));
        try {
            String page = HttpRequestHelper.postWithApiHosts(context, url, nvps);
            return page;
        } catch (IOException e) {
            // A network failure returns null, which onPostExecute skips, so nothing is deleted
            // locally.
            MyLog.error(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String data) {
        if (data != null) {
            try {
                JSONObject obj = new JSONObject(data);
                // A missing result key throws JSONException, which is only logged.
                if (obj.get("result").equals("error")) {
                    String code = obj.getString("code");
                    // Only code 24003 calls onSessionExpired; other error codes are dropped with
                    // no action.
                    if (code.equals("24003")) {
                        manager.onSessionExpired(context);
                    }

                } else {
                    // Local deletion happens only after a reply that is not an error, and the
                    // thread list is updated after it.
                    WifiMessage.SinaThread.deleteThread(context, uid);
                    WifiMessage$SinaSms.updateThread(context);
                }
            } catch (JSONException e) {
                MyLog.error(e);
            }
        }
    }
}
