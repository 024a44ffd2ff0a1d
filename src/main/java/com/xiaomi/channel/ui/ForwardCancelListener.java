/*
 * Cancel handler for the forward progress dialog: backing out of the dialog cancels the task and
 * interrupts its background thread if it is running.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ForwardCancelListener implements DialogInterface.OnCancelListener {
    final ForwardWallTask task;

    ForwardCancelListener(ForwardWallTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
