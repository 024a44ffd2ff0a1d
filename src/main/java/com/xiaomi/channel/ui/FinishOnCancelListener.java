package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Cancel listener that finishes the activity.
 */
class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final ActivityActionReceiver outerReceiver;

    /**
     * Constructor with outer class ActivityActionReceiver instance as argument.
     * @param outerReceiver The outer class ActivityActionReceiver instance used
     * to perform finish().
     */
    FinishOnCancelListener(ActivityActionReceiver outerReceiver) {
        this.outerReceiver = outerReceiver;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or outside-tap cancel of the forced-upgrade dialog also closes the activity.
        outerReceiver.activity.finish();
    }
}
