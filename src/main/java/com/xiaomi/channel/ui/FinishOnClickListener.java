package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Click listener that finishes the activity.
 */
class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ActivityActionReceiver outerReceiver;

    /**
     * Constructor with outer class ActivityActionReceiver instance as argument.
     * @param outerReceiver The outer class ActivityActionReceiver instance used
     * to perform finish().
     */
    FinishOnClickListener(ActivityActionReceiver outerReceiver) {
        this.outerReceiver = outerReceiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative button of the forced-upgrade dialog: declining closes the activity.
        outerReceiver.activity.finish();
    }
}
