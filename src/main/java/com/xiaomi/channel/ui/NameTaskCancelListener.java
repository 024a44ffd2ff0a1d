/*
 * When the dialog is cancelled, cancels the held AsyncTask with mayInterruptIfRunning set, so
 * onCancelled runs instead of onPostExecute.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class NameTaskCancelListener implements DialogInterface.OnCancelListener {
    final InputNameActivity activity;
    final AsyncTask         task;

    NameTaskCancelListener(InputNameActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
