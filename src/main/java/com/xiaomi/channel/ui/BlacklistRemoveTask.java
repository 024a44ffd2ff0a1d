/*
 * Takes one friend off the blacklist on a background thread. It sends the current user's uuid and
 * the friend's id to the unblock endpoint. On an ok status it rewrites that buddy's local type and
 * sets the privacy flag through RelationshipCallbacks. The result is true only when the response's
 * S field equals "ok", ignoring case; an empty body, any other status, and network or JSON errors
 * all give false.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.channel.common.utils.UpdatingTask;
import com.xiaomi.channel.providers.WifiMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把好友移除黑名单的异步任务.
 */
class BlacklistRemoveTask extends UpdatingTask {
    final BlacklistManagementActivity activity;
    /**
     * Account name of the friend. It is sent as the friendId parameter and is also the key for the
     * local buddy update.
     */
    final String friendId;

    BlacklistRemoveTask(BlacklistManagementActivity activity,
            Context context, String friendId) {
        super(context);
        this.activity = activity;
        this.friendId = friendId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        String uuid = XiaoMiAccount.getInstance(
                  activity.getBaseContext()).getUuid();
        postData.add(new BasicNameValuePair("uuid", uuid));
        postData.add(new BasicNameValuePair("friendId", friendId));

        // The endpoint template is filled with the uuid, which is also sent as a request
        // parameter.
        String removefriendUrl = String.format(
                NetworkEndpoints.friendUnblockUrl, uuid);

        try {
            String responseText = HttpRequestHelper
                    .getWithParamsAndContext(Uri.parse(removefriendUrl),
                            postData, activity);

            // An empty or null body counts as failure before any JSON parsing is tried.
            if (TextUtils.isEmpty(responseText)) {
                return false;
            }
            JSONObject resObject = new JSONObject(responseText);
            String accountKey = "ok";
            // optString gives an empty string when S is absent, so a missing status falls to the
            // failure branch.
            String actionResult = resObject.optString("S");
            if (accountKey.equalsIgnoreCase(actionResult)) {
                ContentValues contentValues = new ContentValues();
                // Only the type column is changed, and only in rows that match the friend's
                // account name.
                contentValues.put("type", 5);
                WifiMessage$Buddy.updateByAccountName(
                        activity.getBaseContext(), contentValues,  friendId);

                RelationshipCallbacks callbacks = RelationshipCallbacks
                        .getInstance();
                // The privacy flag is set only when a RelationshipCallbacks instance exists; the
                // task still reports success without one.
                if (callbacks != null) {
                    callbacks.setPrivacyFlag(context, true);
                }
                return true;
            } else {
                // On a status other than ok, the R field of the response is logged at debug level.
                MyLog.d(resObject.optString("R"));
                return false;
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        // Network and JSON errors reach here and are only logged before the task returns false.
        return false;
    }
}
