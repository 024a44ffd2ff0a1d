/*
 * When the attached dialog is cancelled, cancels the given task and lets it interrupt its worker
 * thread.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class SetNameCancelListener implements DialogInterface.OnCancelListener {
    final SetNameActivity activity;
    final AsyncTask task;

    SetNameCancelListener(SetNameActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // After cancel(true), AsyncTask runs onCancelled instead of onPostExecute.
        task.cancel(true);
    }
}
