/*
 * Subscribes the user to a target account from an Activity and shows a blocking progress dialog
 * while it runs. onPreExecute shows the dialog. doInBackground subscribes and, on success, queues
 * a subscription refresh. onPostExecute shows a toast with the result, calls onSubscribed on
 * success and dismisses the dialog.
 */
package com.xiaomi.channel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.network.SubscriptionHelper;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel_mface.R;

public class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

    protected String jid = "";
    protected String target = "";
    protected Activity activity = null;
    protected ProgressDialog progressDialog = null;

    public SubscribeTask(Activity activity, String target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // jid holds only the node part of target and is set on the background thread.
        jid = JIDUtils.getNode(target);
        boolean succ = SubscriptionHelper.subscribe(activity, jid);
        if (succ) {
            SubscriptionUtils.refreshSubscriptions(activity);
        }
        return succ;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(activity, activity.getString(R.string.subscribe_succ), Toast.LENGTH_SHORT).show();
            onSubscribed();
        } else {
            Toast.makeText(activity, activity.getString(R.string.subscribe_failed), Toast.LENGTH_SHORT).show();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty hook for subclasses, called on the main thread only after a successful subscribe.
     */
    protected void onSubscribed() {
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.subscribe_subbing));
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
    }

}
