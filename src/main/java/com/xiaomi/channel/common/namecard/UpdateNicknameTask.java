/*
 * Changes the nickname for the activity's uuid. runInBackground posts nick and uuid to the
 * nickname endpoint. On an ok status it stores the nickname as display_name in the local buddy row
 * when relationship callbacks exist, sets it on buddyDetail and passes it to the XiaoMiJID
 * instance. doInBackground only forwards, and result handling is inherited.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ContentValues;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateNicknameTask extends RefreshNameCardTask {
    String nickname;

    UpdateNicknameTask(NameCardActivity activity) {
        super(activity);
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        List localArrayList = new ArrayList();
        // Unlike field edits, the nickname is sent as given, with no trimming and no
        // unchanged-value shortcut.
        localArrayList.add(new BasicNameValuePair("nick", this.nickname));
        localArrayList.add(new BasicNameValuePair("uuid", this.activity.uuid));
        // The nickname URL is formatted with the same uuid that is sent as a parameter.
        String url = String.format(NetworkEndpoints.nicknameUrl, this.activity.uuid);
        try {
            String str = HttpRequestHelper.postRequest(this.activity, url, localArrayList);
            // An empty or null reply counts as failure, and nothing local is changed.
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            JSONObject localJSONObject = new JSONObject(str);
            if (localJSONObject.has("S") && localJSONObject.getString("S").equalsIgnoreCase("ok")) {
                ContentValues localContentValues = new ContentValues();
                // The local column is display_name, while the request field is nick.
                localContentValues.put("display_name", this.nickname);
                if (NameCardActivity.getRelationshipCallbacks() != null) {
                    NameCardActivity.getRelationshipCallbacks().updateBuddy(this.activity, localContentValues,
                            this.activity.buddyDetail.entry.accountId);
                }
                this.activity.buddyDetail.entry.nickname = this.nickname;
                // The XiaoMiJID instance for this context also receives the new nickname, even
                // when no callbacks are registered.
                XiaoMiJID.getInstance(this.activity).setNickname(this.nickname);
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
