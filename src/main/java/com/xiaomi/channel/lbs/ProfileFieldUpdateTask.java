/*
 * Sends one profile field change to the user endpoint and mirrors it into the local buddy table.
 * Callers set key, the request parameter name, and column, the local column, plus oldValue and
 * newValue before running. On an ok reply the row is updated by account name and the activity's
 * buddy is reloaded by rowId. Any other outcome returns false, and views are refreshed afterwards
 * in every case.
 */
package com.xiaomi.channel.lbs;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.UpdatingTask;
import com.xiaomi.channel.providers.WifiMessage$Buddy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileFieldUpdateTask extends UpdatingTask {
    String key;
    String oldValue;
    String newValue;
    String column;
    final LBSCompleteUserProfileActivity activity;
    public ProfileFieldUpdateTask(LBSCompleteUserProfileActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    @Override
    protected Boolean runInBackground(Void... params) {
        // An unchanged value skips the request and reports false; newValue must be non-null, or
        // this call throws.
        if (this.newValue.equals(this.oldValue)) {
            return false;
        }
        // uuid is the node part of the buddy's account id and appears both in the URL and as a
        // parameter.
        String uuid = JIDUtils.getNode(activity.buddy.entry.accountId);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair(this.key, this.newValue));
        nvps.add(new BasicNameValuePair("uuid", uuid));
        String updateUrl = String.format(NetworkEndpoints.userUrlV31, uuid);
        try {
            String result = HttpRequestHelper.postWithApiHosts(activity, updateUrl, nvps);
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("S") && jsonObject.getString("S").equalsIgnoreCase("ok")) {
                ContentValues values = new ContentValues();
                values.put(this.column, this.newValue);
                WifiMessage$Buddy.updateByAccountName(activity, values, activity.buddy.entry.accountId);
                // The activity's buddy is replaced with a freshly read detail, so later reads see
                // the stored value.
                activity.buddy = WifiMessage$Buddy.getDetailById(activity.buddy.entry.rowId, activity);
                return true;
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        // Reached on an empty reply, a status other than ok, or a logged IO or JSON error.
        return false;
    }
    @Override
    protected void onResultReceived(Boolean result) {
        super.onResultReceived(result);
        activity.refreshViews();
    }
}
