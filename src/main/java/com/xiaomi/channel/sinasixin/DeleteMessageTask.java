/*
 * Deletes one message on the server, then locally: doInBackground posts the delete request through
 * the account's social Weibo proxy URL, and onPostExecute parses the reply on the main thread.
 * Only a non-error reply removes the message row by senderId and refreshes the thread data. An
 * error reply with code 24003 triggers the manager's session-expired handling, and a null or
 * unparsable reply changes nothing.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.providers.WifiMessage$SinaSms;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.common.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteMessageTask extends AsyncTask {
    final SinaSixinManager manager;
    final Context context;
    final SinaMessage message;

    DeleteMessageTask(SinaSixinManager manager, Context context, SinaMessage message) {
        this.manager = manager;
        this.context = context;
        this.message = message;
    }

    /**
     * Runs on the background thread. The proxy request names the Weibo direct-message destroy
     * endpoint and POST mode, with the real parameters encoded into one params value; an
     * IOException is logged and yields null.
     */
    protected String sendDeleteRequest(Void... params) {
        String response = null;
        String uuid = XiaoMiAccount.getInstance(context).getUuid();
        final String url = String.format(NetworkEndpoints.socialWeiboUrl, uuid);
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("uuid", uuid));
        queryParams.add(new BasicNameValuePair("url",
                "https://api.weibo.com/2/direct_messages/destroy.json"));
        queryParams.add(new BasicNameValuePair("post", "true"));

        List<NameValuePair> reqParamsBase = new ArrayList<NameValuePair>();
        reqParamsBase.add(new BasicNameValuePair("id", message.nick));
        String reqParams = NetworkUtils.encodeParams(reqParamsBase);
        queryParams.add(new BasicNameValuePair("params", reqParams));
        try {
            response = HttpRequestHelper.postWithApiHosts(context, url, queryParams);
        } catch (IOException e) {
            MyLog.logException(e);
        }
        return response;
    }

    protected void handleDeleteResult(String response) {
        // A null response means the request failed, so nothing is deleted locally.
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                // Any reply whose result is not "error" counts as success here.
                if (json.get("result").equals("error")) {
                    if (json.getString("code").equals("24003")) {
                        manager.onSessionExpired(context);
                    }
                } else {
                    WifiMessage$SinaSms.deleteMessage(context, message.senderId);
                    WifiMessage$SinaSms.updateThread(context);
                }
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
    }

    /**
     * The raw varargs are cast to Void[] only to reuse the helper's signature; the helper ignores
     * them.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return sendDeleteRequest((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleDeleteResult((String) result);
    }
}
