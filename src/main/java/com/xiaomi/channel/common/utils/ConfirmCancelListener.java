/*
 * Runs the owning ConfirmDialogTask's negative action when its dialog is cancelled, for example by
 * the back key; it is registered only when that action is non-null.
 */
package com.xiaomi.channel.common.utils;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnCancelListener {
    final ConfirmDialogTask owner;

    /**
     * Instantiates a new confirm cancel listener.
     */
    ConfirmCancelListener(ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.negativeAction.run();
    }
}
