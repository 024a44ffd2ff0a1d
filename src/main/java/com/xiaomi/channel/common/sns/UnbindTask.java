/*
 * Removes the binding of one SNS type from a user's account and reports the result. onPreExecute
 * shows a non-cancelable dialog naming the type. doInBackground posts the type and uuid to the
 * delete endpoint, and onPostExecute dismisses the dialog and toasts either success or the stored
 * error. On an OK reply the background step broadcasts ACTION_ACCOUNT_UNBINDED with an
 * ExternalIdSetting for the type, reloads the user's buddy detail and tells the listener.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UnbindTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set by the catch that handled the failure; it is shown only when the result is false.
     */
    private String errorMessage = "";
    private String userId = "";
    private String snsType = "";
    private final Activity activity;
    private ProgressDialog progressDialog;
    protected SnsActionListener listener = null;

    final SnsUtils manager;

    public UnbindTask(SnsUtils manager, Activity act, String userId, String snsType,
                      SnsActionListener listener) {

        super();
        this.manager = manager;
        activity = act;
        this.userId = userId;
        this.snsType = snsType;
        this.listener = listener;
    }

    protected Boolean performUnbind(Void... v) {
        // Formatted before the try, so every catch block can log it.
        String unbindUrl = String.format(NetworkEndpoints.deleteExternalIdUrl, userId);
        boolean isUnbinded = false;
        try {
            List<NameValuePair> formData = new ArrayList<>();
            formData.add(new BasicNameValuePair("type", snsType));
            formData.add(new BasicNameValuePair("uuid", userId.toString()));

            String unbindResponse = null;
            unbindResponse = HttpRequestHelper.postWithApiHosts(activity, unbindUrl, formData);

            // An empty or null reply becomes an SnsException with a null response. Its error code
            // is -1, so the user sees the default SNS error text, not the network error.
            if (TextUtils.isEmpty(unbindResponse)) {
                throw new SnsException(null, activity);
            }

            JSONObject json = new JSONObject(unbindResponse);
            // getString throws JSONException when "S" is missing, and that is reported with the
            // generic unbind failure text.
            if ("OK".equalsIgnoreCase(json.getString("S"))) {
                isUnbinded = true;

                // Notify
                BuddyEntry.ExternalIdSetting eis = new BuddyEntry.ExternalIdSetting();
                // Only the bind type is set; the setting's other fields keep their default values.
                eis.bindType = snsType;

                Intent intent = new Intent(SnsActions.ACTION_ACCOUNT_UNBINDED);
                intent.putExtra("SNS_SETTING", eis);
                activity.sendBroadcast(intent);

                // A new entry holding the user id converted to a Xiaomi JID and buddy type 4 is
                // handed to the fetcher with timestamp 0.
                BuddyEntry entry = new BuddyEntry();
                entry.accountId = JIDUtils.toXiaomiJid(userId);
                entry.buddyType = 4;
                BuddyDetailFetcher.fetchBuddyDetail(entry, 0, true);
                // The listener runs on the worker thread, after the broadcast and the fetch have
                // finished.
                if (null != listener) {
                    listener.onUnbound(snsType);
                }

            } else {
                // A non-OK status becomes an SnsException, and its user message is the text that
                // gets toasted.
                throw new SnsException(json, activity);
            }

        } catch (JSONException e) {
            errorMessage = activity.getString(ResourceIds.unbindFailed);
            MyLog.error(unbindUrl, e);
        } catch (IOException e) {
            errorMessage = activity.getString(ResourceIds.unbindNetworkError);
            MyLog.error(unbindUrl, e);
        } catch (SnsException e) {
            errorMessage = e.getUserMessage();
            MyLog.error(unbindUrl, e);
            MyLog.d(e.getFullMessage());
        }
        return isUnbinded;
    }

    protected void showResult(Boolean result) {
        String h = activity.getString(ResourceIds.unbindSucceeded);
        // The toast appears only while the dialog is still showing and the activity is not
        // finishing; otherwise the outcome shows nothing.
        if (null != progressDialog && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
            Toast.makeText(activity, (!result) ? errorMessage : h, Toast.LENGTH_LONG).show();
        }
    }

    // //////////////////////////////////////////////////////////////
    // The following methods override android.os.AsyncTask methods.

    @Override
    protected Boolean doInBackground(Void... v) {
        return performUnbind(v);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {

        progressDialog = ProgressDialog.show(activity, null, "");

        progressDialog.setCancelable(false);

        String h = activity.getString(ResourceIds.unbindingProgress);
        // The type's title, looked up through SnsUtils.titleIds, is appended directly after the
        // progress text.
        String t = activity.getString(SnsUtils.titleIds.get(snsType));

        progressDialog.setMessage(h + t);

    }
}
