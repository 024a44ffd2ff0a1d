/*
 * Dialog cancel listener that ties a WallListForwardTask's progress dialog to the task, so backing
 * out of the dialog stops the forward.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Cancels the forward task when its progress dialog is cancelled.
 */
class WallListForwardCancelListener implements android.content.DialogInterface.OnCancelListener {

    /**
     * The task whose dialog this listener is attached to; set once in the constructor.
     */
    final WallListForwardTask owner;

    WallListForwardCancelListener(WallListForwardTask forwardTask) {
        owner = forwardTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // true allows the running background thread to be interrupted.
        owner.cancel(true);
    }
}
