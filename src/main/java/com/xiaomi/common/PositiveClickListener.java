/*
 * Handles the dialog's accept button. It installs the apk for remoteVersion when isApkDownloaded
 * finds it; otherwise it starts a visible download whose callback installs when done.
 */
package com.xiaomi.common;

import android.app.Activity;
import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

    final VersionChecker checker;
    final Activity activity;

    PositiveClickListener(VersionChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checker.isApkDownloaded(activity)) {
            checker.installApk(activity);
        } else {
            checker.downloadApk(activity, false);
        }
    }
}
