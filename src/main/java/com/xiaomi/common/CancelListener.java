/*
 * Handles cancellation of the update dialog. When auto-download is on and a network is available,
 * it starts a silent download. It then always calls the checker's dismissal hook.
 */
package com.xiaomi.common;

import android.app.Activity;
import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final VersionChecker checker;
    final Activity activity;

    CancelListener(VersionChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (checker.autoDownload) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                checker.downloadApk(activity, true);
            }
        }

        checker.onUpdateDismissed();
    }
}
