/*
 * Runs after the success alert is acknowledged: it sets the activity's result to RESULT_OK (-1)
 * and closes it.
 */
package com.xiaomi.channel.common.account.ui;

class ChangePasswordSuccessRunnable implements Runnable {
    final ChangePasswordTask task;

    ChangePasswordSuccessRunnable(ChangePasswordTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.activity.setResult(-1);
        this.task.activity.finish();
    }
}
