/*
 * When the progress dialog is cancelled, cancels the task this listener was built with. It passes
 * true so that a running background thread is interrupted.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final SetPhoneActivity activity;
    final AsyncTask task;

    ProgressCancelListener(SetPhoneActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
