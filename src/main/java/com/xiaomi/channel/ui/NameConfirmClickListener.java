/*
 * Dialog confirm handler that records statistic event 9006 and sets the activity's licenseAgreed
 * flag. It then asks the activity to check and create the account for the captured name, whatever
 * button index it receives.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.MiliaoStatistic;

class NameConfirmClickListener implements DialogInterface.OnClickListener {
    final InputNameActivity activity;
    final String name;

    NameConfirmClickListener(InputNameActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MiliaoStatistic.recordTask(9006, activity);
        activity.licenseAgreed = true;
        activity.checkAccountAndCreate(name);
    }
}
