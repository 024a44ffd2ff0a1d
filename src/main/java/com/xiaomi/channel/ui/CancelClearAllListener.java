/*
 * Cancels the owning ClearAllTask, allowing its worker thread to be interrupted, when that task's
 * progress dialog is cancelled.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class CancelClearAllListener implements DialogInterface.OnCancelListener {
    final ClearAllTask owner;

    CancelClearAllListener(ClearAllTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel(true);
    }
}
