/*
 * Handles the decline button of the clear-all dialog by recording statistic action 2155 only; the
 * notification list is left untouched.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.MiliaoStatistic;

class ClearAllDeclineListener implements DialogInterface.OnClickListener {
    final NotificationCenterActivity activity;

    ClearAllDeclineListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordAction(activity, 2155);
    }
}
