/*
 * Checks for an upgrade on demand while a progress dialog is shown. onPreExecute opens the dialog,
 * and the check runs off the UI thread. The result step closes the dialog and then either starts a
 * forced background download or shows a toast.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;
import com.xiaomi.common.TimeUtils;

class UpgradeCheckTask extends AsyncTask<Void, Void, Void> {
    final Activity activity;
    final XMChannelVersionChecker checker;
    /**
     * Set in onPreExecute and dismissed in onUpgradeChecked, which the task runs in that order.
     */
    ProgressDialog progressDialog;

    UpgradeCheckTask(XMChannelVersionChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    protected Void prepareUpgrade(Void... params) {
        checker.checkUpdate(activity);

        return null;
    }

    protected void onUpgradeChecked(Void result) {
        progressDialog.dismiss();
        // A newer version marks the upgrade as forced and stamps the current time.
        // UpgradeDeclineListener reads both values and ends the app when the time has passed.
        if (checker.isRemoteVersionNewer(activity)) {
            checker.forceUpgrade = true;
            checker.releaseTime = TimeUtils.currentTime();
            checker.startBackgroundDownload(activity);
        } else {
            // Any result other than a newer version shows this toast, including the case where no
            // update is found.
            Toast.makeText(activity,
                    R.string.app_upgradeFailed, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return prepareUpgrade(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onUpgradeChecked(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity
                .getResources().getText(R.string.check_upgrading));
    }
}
