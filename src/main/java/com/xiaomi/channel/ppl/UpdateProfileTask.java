/*
 * Posts one profile field change to the user endpoint and copies it into the local buddy table.
 * Before running, the caller sets fieldKey, newValue, originalValue and columnName, and newValue
 * must be non-null because equals is called on it. The request sends fieldKey=newValue plus uuid,
 * the node of the account id. It succeeds only when the response JSON has "S" equal to "ok",
 * ignoring case. The column is then updated by account name and buddyDetail is reloaded by rowId
 * on the background thread.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.UpdatingTask;
import com.xiaomi.channel.providers.WifiMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateProfileTask extends UpdatingTask {

    final PPLCompleteInfoActivity activity;
    String originalValue;
    String newValue;
    String fieldKey;
    String columnName;

    public UpdateProfileTask(PPLCompleteInfoActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        // Example: an originalValue of "女" and a newValue of "女" return false without any network
        // call.
        if (this.newValue.equals(this.originalValue)) {
            return false;
        }
        String user = JIDUtils.getNode(this.activity.buddyDetail.entry.accountId);
        List<NameValuePair> args = new ArrayList();
        args.add(new BasicNameValuePair(this.fieldKey, this.newValue));
        args.add(new BasicNameValuePair("uuid", user));
        String urlString = String.format(NetworkEndpoints.userUrlV31, user);
        try {
            String resultContent =
                    HttpRequestHelper.postWithApiHosts(this.activity, urlString, args);
            if (TextUtils.isEmpty(resultContent)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(resultContent);
            // A missing or non-ok "S", malformed JSON or an IOException all end as false; the last
            // two are logged.
            if (jsonObject.has("S") && jsonObject.getString("S").equalsIgnoreCase("ok")) {
                ContentValues cv = new ContentValues();
                cv.put(this.columnName, this.newValue);
                WifiMessage$Buddy.updateByAccountName(this.activity, cv,
                        this.activity.buddyDetail.entry.accountId);
                this.activity.buddyDetail = WifiMessage$Buddy.getDetailById(
                        this.activity.buddyDetail.entry.rowId, this.activity);
                return true;
            }
        } catch (IOException io) {
            MyLog.error(io);
        } catch (JSONException je) {
            MyLog.error(je);
        }
        return false;
    }

    @Override
    protected void onResultReceived(Boolean success) {
        // When the activity is finishing, the base class result handling is skipped as well.
        if (this.activity.isFinishing()) {
            return;
        }
        super.onResultReceived(success);
        // The result is always applied as a gender, whatever fieldKey was. A failure leaves
        // sGender and sNeedSexInput unchanged.
        if (success) {
            // This is a value comparison, so it yields 0 whenever newValue has the same content
            // as the literal.
            PPLCompleteInfoActivity.sGender = "男".equals(this.newValue) ? 0 : 1;
            this.activity.refreshViews();
            PPLCompleteInfoActivity.sNeedSexInput = false;
        }
    }

    /**
     * These overrides route the AsyncTask steps straight to runInBackground and onResultReceived.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onResultReceived(success);
    }
}
