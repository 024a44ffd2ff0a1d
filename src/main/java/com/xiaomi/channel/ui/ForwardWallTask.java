/*
 * Forwards wall posts to a target behind a modal progress dialog. onPreExecute reads the time
 * range and shows the dialog on the UI thread, doInBackground calls publishForward with that
 * range, and onPostExecute closes the dialog, toasts the result and refreshes the list.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class ForwardWallTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Set in onPreExecute, so it is filled on the UI thread before forwardWall reads first and
     * second in the background.
     */
    Pair<Long, Long> timeRange;
    final PersonalWallListActivity activity;
    final String target;

    ProgressDialog progressDialog;

    ForwardWallTask(PersonalWallListActivity activity, String target) {
        this.activity = activity;
        this.target = target;
    }

    protected Boolean forwardWall(Void... unused) {
        // A null atTargets is sent as an empty string.
        return this.activity.publishForward(target, timeRange.first, timeRange.second,
                activity.atTargets == null ? "" : activity.atTargets);
    }

    protected void handleForwardResult(Boolean result) {
        // The dialog is tied to the activity's window, so it is dismissed only while it still
        // shows and the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing() && !this.activity.isFinishing()) {
            progressDialog.dismiss();
        }
        if (result) {
            Toast.makeText(this.activity, R.string.wall_forward_succeeded, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.activity, R.string.wall_forward_failed, Toast.LENGTH_SHORT).show();
        }
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
        timeRange = activity.getLatestCursor();
        progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.wall_forwarding));
        // Cancelling with back goes to ForwardCancelListener, which cancels this task, and
        // AsyncTask then skips onPostExecute, so no result toast appears.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ForwardCancelListener(this));
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return forwardWall(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleForwardResult(result);
    }

}
