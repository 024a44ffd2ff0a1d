/*
 * Saves one profile field of the person shown in NameCardActivity, identified by the activity's
 * uuid. runInBackground posts item.title=newValue plus the uuid. On an ok status it stores the
 * value locally under item.subtitle and replaces the activity's buddyDetail with a fresh copy.
 * Subclasses fill item, newValue and optionally resultIntent before calling this method. After a
 * successful save, if intentOperation is zero or more and resultIntent is set, the activity
 * returns that intent and finishes.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ContentValues;
import android.content.Intent;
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

class EditFieldTask extends RefreshNameCardTask {
    CardKey item;
    String newValue;
    /**
     * Stays null unless a subclass sets it; while it is null, a successful save leaves the
     * activity open.
     */
    Intent resultIntent = null;

    EditFieldTask(NameCardActivity activity) {
        super(activity);
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        this.newValue = this.newValue.trim();
        // An unchanged trimmed value succeeds without any network call.
        if (this.newValue.equals(this.item.label.second)) {
            return true;
        }
        List localArrayList = new ArrayList();
        localArrayList.add(new BasicNameValuePair(this.item.title, this.newValue));
        localArrayList.add(new BasicNameValuePair("uuid", this.activity.uuid));
        String url = String.format(NetworkEndpoints.userUrlV31, this.activity.uuid);
        try {
            String str = HttpRequestHelper.postRequest(this.activity, url, localArrayList);
            // An empty or null reply is treated as failure.
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            JSONObject localJSONObject = new JSONObject(str);
            if (localJSONObject.has("S") && localJSONObject.getString("S").equalsIgnoreCase("ok")) {
                ContentValues localContentValues = new ContentValues();
                localContentValues.put(this.item.subtitle, this.newValue);
                if (NameCardActivity.getRelationshipCallbacks() != null) {
                    // Writes the new value into the local record, then re-reads that record so the
                    // activity's buddyDetail reflects it.
                    NameCardActivity.getRelationshipCallbacks().updateBuddy(this.activity, localContentValues,
                            this.activity.buddyDetail.entry.accountId);
                    this.activity.buddyDetail = NameCardActivity.getRelationshipCallbacks().getBuddyDetail(
                            this.activity.buddyDetail.entry.accountId, this.activity);
                }
                // True is returned even when no relationship callbacks are registered; the local
                // record and buddyDetail then stay as they were.
                return true;
            }
        } catch (IOException localIOException) {
            // I/O and JSON errors are logged and the method returns false.
            MyLog.logException(localIOException);
        } catch (JSONException localJSONException) {
            MyLog.logException(localJSONException);
        }
        return false;
    }

    @Override
    protected void onResultReceived(Boolean result) {
        super.onResultReceived(result);
        if (result && this.activity.intentOperation >= 0 && this.resultIntent != null) {
            // -1 is Activity.RESULT_OK, so the caller receives resultIntent as a successful
            // result.
            this.activity.setResult(-1, this.resultIntent);
            this.activity.finish();
        }
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return this.runInBackground(args);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.onResultReceived(result);
    }
}
