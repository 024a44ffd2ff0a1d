/*
 * Adds each given user id as a friend of the signed-in account off the UI thread, showing running
 * success and failure counts in a progress dialog. onPreExecute opens the dialog at zero counts,
 * doInBackground posts one request per id, onProgressUpdate rewrites the dialog text, and
 * onPostExecute closes the dialog, finishes the activity and toasts the outcome.
 */
package com.xiaomi.channel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendTask extends AsyncTask<ArrayList<String>, IntPair, IntPair> {
    protected ProgressDialog progressDialog;
    protected Activity activity = null;

    public AddFriendTask(Activity activity) {
        this.activity = activity;
    }

    protected IntPair addFriends(ArrayList<String>... toAdd) {
        IntPair succeededAndFailed = new IntPair();
        // The same IntPair instance is published now and after every id, so the UI reads whatever
        // counts it holds when the update runs.
        publishProgress(succeededAndFailed);
        // Only the first list passed to execute is read; any further lists are ignored.
        for (String toId : toAdd[0]) {
            String fromId = XiaoMiAccount.getInstance(activity).getUserId();
            String url = String.format(NetworkEndpoints.friendUrlV31, fromId, toId);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid", fromId));
            params.add(new BasicNameValuePair("friend", toId));
            params.add(new BasicNameValuePair("verifyMsg", ""));
            params.add(new BasicNameValuePair("referer", ""));
            try {
                String result = HttpRequestHelper.postWithApiHosts(activity, url, params);
                String stat = new JSONObject(result).getString("S");
                // A request counts as succeeded only when the JSON field S equals OK, ignoring
                // case; any other status, an IOException or unparsable JSON counts as a failure,
                // and the loop goes on to the next id.
                if ("OK".equalsIgnoreCase(stat)) {
                    succeededAndFailed.first++;
                } else {
                    succeededAndFailed.second++;
                }
            } catch (IOException e) {
                MyLog.logException(e);
                succeededAndFailed.second++;
            } catch (JSONException e) {
                MyLog.logException(e);
                succeededAndFailed.second++;
            }
            publishProgress(succeededAndFailed);
        }
        
        // After all ids are tried, whatever the outcome, the privacy flag is set if the callbacks
        // singleton exists.
        RelationshipCallbacks cb = RelationshipCallbacks.getInstance();
        if (cb != null) {
            cb.setPrivacyFlag(activity, true);
        }
        return succeededAndFailed;
    }
    
    protected void showResult(IntPair succeededAndFailed) {
        // The dialog is dismissed and the activity finished only while the dialog is still showing
        // and the activity is not already finishing; the toast below is shown either way.
        if (null != progressDialog && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
            activity.finish();
        }
        // Example: 3 succeeded and 0 failed gives the success toast with 3, 0 and 2 gives the
        // failure toast, and 3 and 1 gives the partial one; an empty id list gives the success
        // toast with 0.
        if (succeededAndFailed.second == 0) {
            Toast.makeText(activity, activity.getString(R.string.add_sns_friend_succeeded, succeededAndFailed.first), Toast.LENGTH_SHORT).show();
        }else if (succeededAndFailed.first == 0) {
            Toast.makeText(activity, activity.getString(R.string.add_sns_friend_failed),Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(activity, activity.getString(R.string.add_sns_friend_partial_succeeded, succeededAndFailed.first, succeededAndFailed.second), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(succeededAndFailed);        
    }
    
    protected void updateProgress(IntPair...  succeededAndFailed) {
        String progressText = activity.getString(R.string.sns_invite_friends_progress);
        progressDialog.setMessage(String.format(progressText, succeededAndFailed[0].first, succeededAndFailed[0].second));
    }
    
    @Override
    protected IntPair doInBackground(ArrayList<String>... toAdd) {
        return addFriends(toAdd);
    }

    @Override
    protected void onPostExecute(IntPair succeededAndFailed) {
        showResult(succeededAndFailed);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, "");
        progressDialog.setCancelable(true);
        String progressText = activity.getString(R.string.sns_invite_friends_progress);
        progressDialog.setMessage(String.format(progressText, 0, 0));
    }

    @Override
    protected void onProgressUpdate(IntPair... succeededAndFailed) {
        updateProgress(succeededAndFailed);
    }
}
