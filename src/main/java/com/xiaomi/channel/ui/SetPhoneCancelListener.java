/*
 * When the attached dialog is cancelled, cancels the given task and lets it interrupt its thread.
 * A cancelled AsyncTask then skips onPostExecute and runs onCancelled.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class SetPhoneCancelListener implements DialogInterface.OnCancelListener {
    final SetPhoneActivity activity;
    final AsyncTask task;

    SetPhoneCancelListener(SetPhoneActivity activity, AsyncTask task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
