/*
 * Click listener for the upgrade prompt's decline button: it records a statistic and, for a forced
 * upgrade whose release time has passed, finishes the activity and kills the app process.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.xiaomi.common.TimeUtils;

class UpgradeDeclineListener implements View.OnClickListener {
    final Activity activity;
    final Dialog dialog;
    final XMChannelVersionChecker checker;

    UpgradeDeclineListener(XMChannelVersionChecker checker, Activity activity, Dialog dialog) {
        this.checker = checker;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(checker.context, 2249);

        // Outside the forced case, declining just reaches the checker's cancel handling and closes
        // the dialog.
        if (checker.forceUpgrade && (checker.releaseTime <= TimeUtils.currentTime())) {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        checker.onCancel();

        dialog.dismiss();
    }
}
