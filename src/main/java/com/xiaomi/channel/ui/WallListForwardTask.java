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
    Pair<Long, Long> timeRange;
    final WallListActivity activity;
    final String key;

    WallListForwardTask(WallListActivity wallListActivity, String s) {
        super();
        activity = wallListActivity;
        key = s;
    }

    @Override
    protected Boolean doInBackground(Void... avoid) {
        WallListActivity wallListActivity = activity;
        String s = key;
        // timeRange comes from insertWallMessage in onPreExecute, before this runs.
        long l = timeRange.first.longValue();
        long l1 = timeRange.second.longValue();
        String s1;

        // A null atTargets is sent as an empty string.
        if (activity.atTargets != null) {
            s1 = activity.atTargets;
        } else {
            s1 = "";
        }
        return Boolean.valueOf(wallListActivity.sendForwardWall(s, l, l1, s1));
    }

    @Override
    protected void onPostExecute(Boolean boolean1) {
        // Dismissal is skipped once the activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
        Toast toast;
        if (boolean1.booleanValue()) {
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
        timeRange = activity.insertWallMessage(key);
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.wall_forwarding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new WallListForwardCancelListener(this));
        super.onPreExecute();
    }
}
