/*
 * Posts one profile field for a buddy and, on success, writes the same key and value into the
 * local buddy record. fieldValue must be assigned before uploadField runs; the company and school
 * subclasses do this in their overrides before calling super. The boolean result flows back
 * through NameCardUpdateTask to the listener.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFieldTask extends NameCardUpdateTask {

    /**
     * The buddy whose account id selects both the request URL and the record to update.
     */
    BuddyEntry entry;
    /**
     * Key and value for the upload. The same pair is reused as the ContentValues column and value
     * after success.
     */
    Pair<String, String> fieldValue;

    public UploadFieldTask(Context context, UpdateListener listener, BuddyEntry entry) {
        super(context, listener);
        this.entry = entry;
    }

    /**
     * Returns false when entry is null, the response is empty, the response lacks an "S" value of
     * "ok" in any letter case, or an IO or JSON error occurs. Returns true only after that "ok"
     * check succeeds.
     */
    protected Boolean uploadField(Void... voids) {
        boolean succeeded = false;
        if (entry == null) {
            return succeeded;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The request carries two parameters: the field pair and a "uuid" holding the account
        // node.
        params.add(new BasicNameValuePair(fieldValue.first, fieldValue.second));
        String nickName = JIDUtils.getNode(entry.accountId);
        params.add(new BasicNameValuePair("uuid", nickName));
        // The node is also formatted into the endpoint URL, so the same value appears in both the
        // path and the body.
        String url = String.format(NetworkEndpoints.userUrlV31, nickName);
        try {
            String res = HttpRequestHelper.postWithApiHosts(context, url, params);
            if (TextUtils.isEmpty(res)) {
                return succeeded;
            }
            JSONObject json = new JSONObject(res);
            if (json.has("S") && json.getString("S").equalsIgnoreCase("ok")) {
                ContentValues values = new ContentValues();
                values.put(fieldValue.first, fieldValue.second);
                // The local update is skipped when no callbacks instance exists, but the result is
                // still reported as success.
                RelationshipCallbacks callbacks = RelationshipCallbacks.getInstance();
                if (callbacks != null) {
                    callbacks.updateBuddy(context, values, entry.accountId);
                }
                succeeded = true;
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }

        return succeeded;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return uploadField(params);
    }
}
