/*
 * Saves the signed-in account's remark about the friend shown in the activity. runInBackground
 * posts the comments, the own account as uuid and the friend's uuid to the comments endpoint. On
 * an ok status it writes the comments to the local buddy row when relationship callbacks exist,
 * and always sets remarkName on buddyDetail. Only doInBackground is overridden, so result handling
 * comes from the parent task.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ContentValues;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateCommentsTask extends RefreshNameCardTask {
    String comments;

    public UpdateCommentsTask(NameCardActivity activity, String comments) {
        super(activity);
        this.comments = comments;
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        List localArrayList = new ArrayList();
        localArrayList.add(new BasicNameValuePair("comments", this.comments));
        localArrayList.add(new BasicNameValuePair("uuid", this.activity.selfAccount));
        localArrayList.add(new BasicNameValuePair("friend", this.activity.uuid));
        // The URL carries both ids, with the own account first and the friend second.
        String url = String.format(NetworkEndpoints.commentsUrl, this.activity.selfAccount, this.activity.uuid);
        try {
            String str = HttpRequestHelper.postRequest(this.activity, url, localArrayList);
            // An empty or null reply counts as failure.
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            JSONObject localJSONObject = new JSONObject(str);
            if (localJSONObject.has("S") && localJSONObject.getString("S").equalsIgnoreCase("ok")) {
                ContentValues localContentValues = new ContentValues();
                // Stored locally in the comments column, while the in-memory copy goes to
                // remarkName.
                localContentValues.put("comments", this.comments);
                if (NameCardActivity.getRelationshipCallbacks() != null) {
                    NameCardActivity.getRelationshipCallbacks().updateBuddy(this.activity, localContentValues,
                            this.activity.buddyDetail.entry.accountId);
                }
                // Set even when no callbacks are registered, in which case only the in-memory
                // detail changes.
                this.activity.buddyDetail.entry.remarkName = this.comments;
                return true;
            }
        } catch (IOException localIOException) {
            // Network and JSON errors are logged and the method returns false.
            MyLog.logException(localIOException);
        } catch (JSONException localJSONException) {
            MyLog.logException(localJSONException);
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return this.runInBackground(args);
    }
}
