/*
 * Handles a set-password dialog button by recording event 9013 and calling submitPassword, without
 * changing any checkbox.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.MiliaoStatistic;

class SetPasswordDialogListener implements DialogInterface.OnClickListener {
    final SetPasswordActivity activity;

    SetPasswordDialogListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordEvent(activity, 9013);
        activity.submitPassword();
    }
}
