/*
 * Cancels its SendCodeTask when the progress dialog is cancelled; a cancelled AsyncTask skips
 * onPostExecute, so no result alert appears.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;

class SendCodeCancelListener implements DialogInterface.OnCancelListener {
    final SendCodeTask task;

    SendCodeCancelListener(SendCodeTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
