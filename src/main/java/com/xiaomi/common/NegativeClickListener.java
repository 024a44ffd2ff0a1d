/*
 * Handles the update dialog's negative button.
 */
package com.xiaomi.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;

class NegativeClickListener implements DialogInterface.OnClickListener {

    final VersionChecker checker;
    final Activity activity;

    NegativeClickListener(VersionChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resetting to 0 lets hasNewVersion, which refills any value of 0 or less, reload the
        // stored remote version later.
        checker.remoteVersion = 0;

        // Past the forced-upgrade deadline, declining closes the activity and kills the process,
        // so the old version cannot keep running. mustUpgrade comes from checkForcedUpdate.
        if (checker.mustUpgrade && checker.mustUpgradeDeadline <= TimeUtils.now()) {
            activity.finish();
            Process.killProcess(Process.myPid());
        } else {
            if (checker.autoDownload) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    checker.downloadApk(activity, true);
                }
            }
        }

        checker.onUpdateDismissed();
    }
}
