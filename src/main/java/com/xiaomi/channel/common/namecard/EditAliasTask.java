/*
 * Saves one profile field for the signed-in user. runInBackground trims newValue and posts it
 * under item.title, along with the user's id, to the user endpoint. When the reply has an "ok"
 * status it writes the value to the local buddy store under item.subtitle. Callers must set item
 * and newValue before the task runs. doInBackground and onPostExecute forward to runInBackground
 * and onResultReceived, and the listener gets the trimmed value only when the result is true.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.UpdatingTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAliasTask extends UpdatingTask {
    Context context2;
    String jid;
    ResultCallback listener;
    BuddyEntryDetail buddyDetail;
    /**
     * item and newValue are not set by the constructor, so they must be assigned before the task
     * is executed.
     */
    CardKey item;
    String newValue;

    protected EditAliasTask(Context context, ResultCallback resultCallBack) {
        super(context);
        // The signed-in user's id is read once here and used both in the URL and as the uuid
        // parameter.
        jid = XiaoMiJID.getInstance(context).getUserId();
        context2 = context;
        listener = resultCallBack;
    }

    @Override
    protected Boolean runInBackground(Void... arg) {
        // Trimming first means the comparison and the posted value both ignore surrounding spaces;
        // newValue must be non-null here.
        newValue = newValue.trim();
        // An unchanged value counts as success with no request: " Ann " against a stored "Ann"
        // returns true, and the listener still receives "Ann".
        if (newValue.equals(item.label.second)) {
            return true;
        }
        List localArrayList = new ArrayList();
        // The value is posted under item.title, but on success it is written locally under
        // item.subtitle.
        localArrayList.add(new BasicNameValuePair(item.title, newValue));
        localArrayList.add(new BasicNameValuePair("uuid", jid));
        try {
            String str = HttpRequestHelper.postRequest(context2, String.format(NetworkEndpoints.userUrlV31, jid),
                    localArrayList);
            if (!TextUtils.isEmpty(str)) {
                JSONObject localJSONObject = new JSONObject(str);
                // Success needs an S key whose value equals ok, ignoring case; any other reply
                // falls through to false.
                if ((localJSONObject.has("S")) && (localJSONObject.getString("S").equalsIgnoreCase("ok"))) {
                    ContentValues localContentValues = new ContentValues();
                    localContentValues.put(item.subtitle, newValue);
                    if (NameCardActivity.getRelationshipCallbacks() != null) {
                        // Finds the signed-in user's own buddy record by bare JID to get its
                        // accountId, updates that row, then reloads the detail by accountId so
                        // buddyDetail holds the new value.
                        buddyDetail = NameCardActivity.getRelationshipCallbacks().getBuddyDetail(
                                XiaoMiJID.getInstance(context2).getBareJid(), context2);
                        NameCardActivity.getRelationshipCallbacks().updateBuddy(context2, localContentValues,
                                buddyDetail.entry.accountId);
                        buddyDetail = NameCardActivity.getRelationshipCallbacks().getBuddyDetail(
                                buddyDetail.entry.accountId, context2);
                    }
                    // True is returned even when no relationship callbacks are registered, in
                    // which case the local store is left unchanged.
                    return true;
                }
            }
        } catch (IOException localIOException) {
            // Network and JSON errors are only logged and end in false, so the listener is not
            // called.
            MyLog.logException(localIOException);
        } catch (JSONException localJSONException) {
            MyLog.logException(localJSONException);
        }
        return false;
    }

    @Override
    protected void onResultReceived(Boolean result) {
        super.onResultReceived(result);
        // The listener is called with newValue only when the save succeeded.
        if (Boolean.TRUE.equals(result)) {
            listener.onResult(newValue);
        }
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return runInBackground(args);
    }

    @Override
    protected void onPostExecute(Boolean o) {
        onResultReceived(o);
    }
}
