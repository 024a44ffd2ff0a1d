/*
 * Click listener for the upgrade prompt's confirm button: it records a statistic, installs an
 * already downloaded package or starts a download, and always dismisses the dialog.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

class UpgradeConfirmListener implements View.OnClickListener {
    final Activity activity;
    final Dialog dialog;
    final XMChannelVersionChecker checker;

    UpgradeConfirmListener(XMChannelVersionChecker checker, Activity activity, Dialog dialog) {
        this.checker = checker;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(checker.context, 2248);

        if (checker.hasDownloadedApk(activity)) {
            // last background download succeeded
            XMChannelVersionChecker.installApk(activity);
        } else {
            // With no usable package yet, the download runs in the background and the dialog
            // closes at once.
            checker.startBackgroundDownload(activity);
        }

        dialog.dismiss();
    }
}
