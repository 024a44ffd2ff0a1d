/*
 * Runnable that shows the checker's download-succeeded dialog for the stored activity, so that
 * step can be posted to run later.
 */
package com.xiaomi.channel.util;

import android.app.Activity;

class ShowInstallDialogRunnable implements Runnable {
    final Activity activity;
    final XMChannelVersionChecker checker;

    ShowInstallDialogRunnable(XMChannelVersionChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
    }

    @Override
    public void run() {
        XMChannelVersionChecker.showDownloadSucceededDialog(activity);
    }
}
