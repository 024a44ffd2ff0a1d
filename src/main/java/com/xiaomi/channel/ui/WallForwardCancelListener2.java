package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Cancels the forward task when its progress dialog is cancelled.
 */
class WallForwardCancelListener2 implements android.content.DialogInterface.OnCancelListener {

    final WallForwardTask2 owner;

    WallForwardCancelListener2(WallForwardTask2 forwardTask) {
        owner = forwardTask;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        // true allows the running background thread to be interrupted.
        owner.cancel(true);
    }
}
