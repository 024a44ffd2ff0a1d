/*
 * Uploads a chosen avatar file for the current user and records the returned URL on the profile.
 * filePath must be set before the task runs, and an empty path yields false. The URL carries uuid,
 * slave and auth values as query parameters, and the file goes through uploadFileWithFallback. The
 * JSON reply must have S equal to ok, with the new URL in R. After any outcome, the activity
 * refreshes its views.
 */
package com.xiaomi.channel.lbs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.UpdatingTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileAvatarUploadTask extends UpdatingTask {
    String filePath;
    final LBSCompleteUserProfileActivity activity;

    public ProfileAvatarUploadTask(LBSCompleteUserProfileActivity activity, Context context) {
        super(context);
        this.activity = activity;
        this.cancelable = false;
    }
    @Override
    protected Boolean runInBackground(Void... params) {
        if (TextUtils.isEmpty(this.filePath)) {
            return false;
        }

        File file = new File(this.filePath);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String uuid = XiaoMiJID.getInstance(activity).getUserId();
        nvps.add(new BasicNameValuePair("uuid", uuid));
        nvps.add(new BasicNameValuePair("slave", "0"));
        Uri.Builder uriBuilder = Uri.parse(String.format(NetworkEndpoints.mmsAvatarUrl, uuid)).buildUpon();
        // append auth params
        if (!HttpRequestHelper.addAuthParams(activity, nvps)) {
            return false;
        }
        // append params to uri
        for (NameValuePair nvp : nvps) {
            uriBuilder.appendQueryParameter(nvp.getName(), nvp.getValue());
        }

        try {
            String result = HttpRequestHelper.uploadFileWithFallback(activity, uriBuilder.toString(), file, 0L, file.length(), "file", null);
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("S") && jsonObject.getString("S").equalsIgnoreCase("ok")) {
                String avatarUrl = jsonObject.getString("R");
                // A copy is kept so that, if submitHeadUrl fails, the in-memory buddy is restored
                // and no half-applied avatar URL remains.
                BuddyEntryDetail bup = activity.buddy.copy();
                activity.buddy.setName(0, avatarUrl); // update avatarUrl
                if (!activity.submitHeadUrl()) {
                    activity.buddy = bup;
                    return false;
                }
                // Once the head URL has been accepted, the final result is whatever
                // updateBuddyPhoto returns.
                return activity.updateBuddyPhoto();
            }
        } catch (IOException e) {
            MyLog.logException(e);
            return false;
        } catch (JSONException e) {
            MyLog.logException(e);
            return false;
        }

        // Reached when the reply lacks S or its value is not ok.
        return false;
    }
    @Override
    protected void onResultReceived(Boolean result) {
        super.onResultReceived(result);
        activity.refreshViews();
    }
}
