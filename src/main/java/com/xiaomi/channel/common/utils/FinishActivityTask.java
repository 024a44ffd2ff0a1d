/*
 * A Runnable that finishes the given activity when run, so closing the activity can be passed
 * wherever a Runnable action is taken, such as ConfirmDialogTask's actions.
 */
package com.xiaomi.channel.common.utils;

import android.app.Activity;

/**
 * This class implements interface Runnable, to finish the activity.
 * 
 */
final class FinishActivityTask implements Runnable {

    final Activity activity;

    /**
     * Instantiates a new finish activity task.
     * 
     * @param activity
     *            The activity.
     */
    FinishActivityTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
