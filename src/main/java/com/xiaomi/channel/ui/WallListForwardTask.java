/*
 * onPreExecute stores the message locally and shows a cancellable progress dialog. doInBackground
 * then sends the message with the time and id that the local insert returned. onPostExecute hides
 * the dialog and toasts the outcome. timeRange carries the data from the UI-thread step to the
 * background step.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

/**
 * Forwards a post behind a cancellable progress dialog and toasts whether it worked.
 */
class WallListForwardTask extends AsyncTask<Void, Void, Boolean> {

    ProgressDialog progressDialog;
    /**
     * first is the wall time and second the message id; null until onPreExecute runs.
     */
    Pair<Long, Long> timeRange;
    final WallListActivity activity;
    final String text;

    WallListForwardTask(WallListActivity wallListActivity, String text) {
        super();
        activity = wallListActivity;
        this.text = text;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // timeRange comes from insertWallMessage in onPreExecute, before this runs.
        long wallTime = timeRange.first.longValue();
        long wallMsgId = timeRange.second.longValue();
        String atFriends;

        // A null atTargets is sent as an empty string.
        if (activity.atTargets != null) {
            atFriends = activity.atTargets;
        } else {
            atFriends = "";
        }
        // The result is boxed with Boolean.valueOf, so onPostExecute never receives null.
        return Boolean.valueOf(activity.sendForwardWall(text, wallTime, wallMsgId, atFriends));
    }

    /**
     * Not called once the dialog has cancelled the task, because AsyncTask calls onCancelled
     * instead. A cancelled forward therefore shows no toast.
     */
    @Override
    protected void onPostExecute(Boolean succeeded) {
        // Dismissal is skipped once the activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        Toast toast;
        if (succeeded.booleanValue()) {
            toast = Toast.makeText(activity, R.string.wall_forward_succeeded, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(activity, R.string.wall_forward_failed, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    protected void onPreExecute() {
        // The local insert comes before the dialog is shown, so it happens even if the user
        // cancels straight away.
        timeRange = activity.insertWallMessage(text);
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.wall_forwarding));
        progressDialog.setCancelable(true);
        // Cancelling the dialog calls cancel(true) on this task through
        // WallListForwardCancelListener.
        progressDialog.setOnCancelListener(new WallListForwardCancelListener(this));
        super.onPreExecute();
    }
}
