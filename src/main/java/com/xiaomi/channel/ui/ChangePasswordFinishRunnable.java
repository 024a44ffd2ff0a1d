/*
 * Runs after the password-change success dialog: it sets the task's activity result to RESULT_OK
 * and finishes the activity.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;

class ChangePasswordFinishRunnable implements Runnable {
    final ChangePasswordTask task;

    ChangePasswordFinishRunnable(ChangePasswordTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.setResult(Activity.RESULT_OK);
        task.activity.finish();
    }
}
