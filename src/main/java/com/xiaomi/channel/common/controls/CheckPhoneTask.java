/*
 * Posts the phone number to the external-id endpoint in the background and parses the JSON reply
 * on the UI thread. doInBackground and onPostExecute only delegate, to requestVerify and
 * handleResponse, which hold the work. The activity supplies the context and user identity, and
 * the phone is fixed at construction.
 */
package com.xiaomi.channel.common.controls;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class CheckPhoneTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        return requestVerify(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    final BindAccessPhoneActivity activity;
    final String phone;

    CheckPhoneTask(BindAccessPhoneActivity activity, String phone) {
        super();
        this.activity = activity;
        this.phone = phone;
    }

    protected String requestVerify(Void... params) {
        XiaoMiJID jid = XiaoMiJID.getInstance(activity.activity);
        // The request sends three form fields: the phone as id, the current user's id as uuid, and
        // the fixed type PH. The same user id is also formatted into the URL.
        List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
        postParams.add(new BasicNameValuePair("id", this.phone));
        postParams.add(new BasicNameValuePair("uuid", jid.getUserId()));
        postParams.add(new BasicNameValuePair("type", "PH"));

        String url = String.format(NetworkEndpoints.externalIdPutUrl, jid.getUserId());
        String response = null;
        try {
            // An IOException is logged and leaves response null, which handleResponse treats the
            // same as an empty reply.
            response = HttpRequestHelper.postWithApiHosts(activity.activity, url,
                    postParams);
        } catch (IOException e) {
            MyLog.logError(e);
        }
        return response;
    }

    protected void handleResponse(String result) {
        // Null or empty replies skip parsing. A reply without S makes getString throw, and the
        // exception is only logged.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String s = json.getString("S");
                if (s.equalsIgnoreCase("Err")) {
                    if (json.getString("R")
                            .equalsIgnoreCase("-1")) {
                    }
                    int resId = ResourceIds.bindPhoneSucceeded;
                }
            } catch (JSONException e) {
                MyLog.logError("cannot parse JSON", e);
            }
        }
        super.onPostExecute(result);
    }
}
