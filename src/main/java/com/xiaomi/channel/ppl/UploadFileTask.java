/*
 * Uploads the image at filePath as the user's avatar and records the returned URL in the profile.
 * The query string holds uuid, slave=0 and the auth parameters, and the whole file goes in the
 * "file" field. On an ok response, "R" is read as the URL and stored in name slot 0 of
 * buddyDetail, and the profile is then submitted. If the submission fails, the earlier copy of
 * buddyDetail is restored and false is returned.
 */
package com.xiaomi.channel.ppl;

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

class UploadFileTask extends UpdatingTask {

    final PPLCompleteInfoActivity activity;
    String filePath;

    public UploadFileTask(PPLCompleteInfoActivity activity, Context context) {
        super(context);
        this.activity = activity;
        // The inherited cancelable flag is turned off for this task.
        this.cancelable = false;
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        // A null or empty path returns false before any request is made.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        List<NameValuePair> args = new ArrayList();
        String xiaomiJid = XiaoMiJID.getInstance(this.activity).getUserId();
        args.add(new BasicNameValuePair("uuid", xiaomiJid));
        args.add(new BasicNameValuePair("slave", "0"));
        String url = String.format(NetworkEndpoints.mmsAvatarUrl, xiaomiJid);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Auth parameters are appended to args before the loop below, so they go into the URL with
        // uuid and slave, and a false return stops the upload.
        if (!HttpRequestHelper.addAuthParams(activity, args)) {
            return false;
        }
        for (NameValuePair pair : args) {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        try {
            String resultContent = HttpRequestHelper.uploadFileWithFallback(
                    activity, builder.toString(), file, 0L, file.length(), "file", null);
            if (TextUtils.isEmpty(resultContent)) {
                return false;
            }

            JSONObject jsonObject = new JSONObject(resultContent);
            if (!jsonObject.has("S") ||
                    !jsonObject.getString("S").equalsIgnoreCase("ok")) {
                return false;
            }
            // A missing "R" throws JSONException before buddyDetail is touched, so nothing needs
            // restoring.
            String avatarUrl = jsonObject.getString("R");
            BuddyEntryDetail bin = activity.buddyDetail.copy();
            activity.buddyDetail.setName(0, avatarUrl);
            if (activity.submitProfileInfo()) {
                // A false from updateBuddyPhotoUrl is returned as it is, and the new URL stays in
                // buddyDetail.
                return activity.updateBuddyPhotoUrl();
            }
            activity.buddyDetail = bin;
            return false;
        } catch (IOException io) {
            MyLog.error(io);
        } catch (JSONException je) {
            MyLog.error(je);
        }
        return false;
    }

    @Override
    protected void onResultReceived(Boolean success) {
        // If the activity is finishing, it returns before the base handling and the view refresh.
        if (this.activity.isFinishing()) {
            return;
        }
        super.onResultReceived(success);
        if (success.booleanValue()) {
            this.activity.refreshViews();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onResultReceived(success);
    }
}
