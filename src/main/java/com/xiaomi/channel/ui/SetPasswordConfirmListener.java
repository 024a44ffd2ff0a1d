/*
 * Handles a set-password dialog button. It records statistic event 9012, ticks the given checkbox,
 * then calls submitPassword, so the box is already checked when the submit runs.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.xiaomi.channel.util.MiliaoStatistic;

class SetPasswordConfirmListener implements DialogInterface.OnClickListener {
    final SetPasswordActivity activity;
    final CheckBox checkBox;

    SetPasswordConfirmListener(SetPasswordActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordEvent(activity, 9012);
        checkBox.setChecked(true);
        activity.submitPassword();
    }
}
