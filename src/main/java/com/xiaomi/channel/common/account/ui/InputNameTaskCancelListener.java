/*
 * Cancels the given AsyncTask when its dialog is cancelled, for instance by the back key;
 * cancel(true) also interrupts the task's thread if it is running.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class InputNameTaskCancelListener implements DialogInterface.OnCancelListener {

    final InputNameActivity activity;
    final AsyncTask<?, ?, ?> task;

    InputNameTaskCancelListener(InputNameActivity activity, AsyncTask<?, ?, ?> task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
