/*
 * Sends one request that applies an action to the senders of all selected notifications, then
 * updates or deletes the handled notifications locally. onPreExecute shows a progress dialog with
 * a cancel listener, and doInBackground posts the sender uuids and records the items the server
 * did not list as failed. onPostExecute then updates the in-memory list, finishes the activity
 * with RESULT_OK and reports the count. The activity's selectedMessages is read in the background
 * and cleared at the end, and handledItems carries the accepted items from the worker thread to
 * the UI thread.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import com.xiaomi.channel.providers.WifiMessage;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class BatchHandleTask extends AsyncTask<Void, Void, String> {
    final NotificationCenterBatchHandleActivity activity;
    /**
     * An action of 0 marks handled items with status 3; any other value deletes them, both in
     * storage and in the in-memory list.
     */
    final int action;
    private ProgressDialog progressDialog;
    /**
     * String resource that is formatted with the number of handled items for the final toast.
     */
    final int messageResId;
    /**
     * Filled only in the background and read in onRequestFinished, and AsyncTask makes the
     * worker's writes visible to onPostExecute.
     */
    private ArrayList<NotificationCenterActivity.NotificationMessageItemData> handledItems;

    BatchHandleTask(NotificationCenterBatchHandleActivity activity, int action, int messageResId) {
        super();
        this.handledItems = new ArrayList<>();
        this.activity = activity;
        this.action = action;
        this.messageResId = messageResId;
    }

    @Override
    protected String doInBackground(Void[] infos) {
        return this.sendBatchRequest(infos);
    }

    protected String sendBatchRequest(Void[] args) {
        String curUserInfo = XiaoMiAccount.getInstance(this.activity).getUuid();
        List params = new ArrayList();
        // Example: three selected items whose first users have uuids a, b and c give friendIds
        // "a,b,c". Each item must have at least one user, and an empty selection sends an empty
        // string.
        StringBuilder friendIds = new StringBuilder();
        Iterator<NotificationCenterActivity.NotificationMessageItemData> iterator = this.activity.selectedMessages.iterator();
        while(iterator.hasNext()) {
            NotificationCenterActivity.NotificationMessageItemData item = iterator.next();
            if(friendIds.length() > 0) {
                friendIds.append(",");
            }

            friendIds.append(item.users.get(0).uuid);
        }

        params.add(new BasicNameValuePair("uuid", curUserInfo));
        params.add(new BasicNameValuePair("friendIds", friendIds.toString()));
        params.add(new BasicNameValuePair("action", String.valueOf(this.action)));
        String result = null;
        try {
            // The current user's uuid is formatted into the endpoint and is also sent as a
            // parameter.
            String response = HttpRequestHelper.postWithApiHosts(this.activity, String.format(NetworkEndpoints.friendFriendsPutUrl, new Object[]{curUserInfo}), params);
            // An empty response returns null without touching any item.
            if(TextUtils.isEmpty(response)) {
                return result;
            }

            JSONObject json = new JSONObject(response);
            // Only a status of OK, in any case, is processed; any other status falls through and
            // returns null.
            if(json.has("S") && json.getString("S").equalsIgnoreCase("OK")) {
                JSONObject object = json.getJSONObject("R");
                String failString = object.optString("Fail");
                // Items whose sender uuid appears in the "Fail" string are skipped and the rest
                // are recorded as handled.
                Iterator<NotificationCenterActivity.NotificationMessageItemData> selected = this.activity.selectedMessages.iterator();
                while(selected.hasNext()) {
                    NotificationCenterActivity.NotificationMessageItemData messageItem;
                    messageItem = selected.next();

                    // The test is String.contains on the whole Fail text rather than on a split
                    // list. An empty or missing Fail, which optString returns as an empty string,
                    // treats every item as handled.
                    if(!TextUtils.isEmpty(failString) && failString.contains(messageItem.users.get(0).uuid)) continue;
                    this.handledItems.add(messageItem);
                    if(this.action == 0) {
                        WifiMessage.NotificationMessage.updateStatus(String.valueOf(messageItem.id), 3, this.activity);
                        continue;
                    }

                    WifiMessage.NotificationMessage.delete(String.valueOf(messageItem.id), this.activity);
                }

                // Returns the Fail text, which may be empty; onRequestFinished does not use the
                // result.
                result = failString;
                return result;
            }
        }
        catch(IOException e) {
            // Network and parse errors are only logged, and both happen before the item loop, so
            // the task returns null with handledItems still empty.
            MyLog.logException(e);
        }
        catch(JSONException e) {
            MyLog.logException(e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        this.onRequestFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown before the background work starts. If CancelListener cancels the
        // task, AsyncTask skips onPostExecute and the activity stays open.
        this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.requesting));
        this.progressDialog.setOnCancelListener(new CancelListener(this));
    }

    protected void onRequestFinished(String result) {
        // The dialog is dismissed only while the activity is not finishing, so the dialog of a
        // closing window is left alone.
        if(!this.activity.isFinishing()) {
            this.progressDialog.dismiss();
        }

        // The storage change is mirrored in the in-memory items: status 3 for action 0, and
        // removal from NotificationCenterActivity.notificationItems otherwise.
        if(this.action == 0) {
            Iterator<NotificationCenterActivity.NotificationMessageItemData> handled = this.handledItems.iterator();
            while(handled.hasNext()) {
                handled.next().status = 3;
            }
        }
        else {
            Iterator<NotificationCenterActivity.NotificationMessageItemData> handled = this.handledItems.iterator();

            while(handled.hasNext()) {
                NotificationCenterActivity.notificationItems.remove(handled.next());
            }
        }

        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
        // The toast counts only handled items, so a failed request shows zero, and the activity
        // still finishes with RESULT_OK.
        Toast.makeText(this.activity, this.activity.getString(this.messageResId, new Object[]{Integer.valueOf(this.handledItems.size())}), Toast.LENGTH_LONG).show();
        // The selection is cleared last because the background loop iterates it twice and needs it
        // intact.
        this.activity.selectedMessages.clear();
    }
}
