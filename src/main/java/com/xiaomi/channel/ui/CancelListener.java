/*
 * Cancels the batch request and interrupts its worker thread when the progress dialog it listens
 * to is cancelled.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final BatchHandleTask task;

    CancelListener(BatchHandleTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(true);
    }
}
