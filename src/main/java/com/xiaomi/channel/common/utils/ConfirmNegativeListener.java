/*
 * Runs the owning ConfirmDialogTask's negative action when the cancel button is clicked; that
 * button exists only when the action is non-null.
 */
package com.xiaomi.channel.common.utils;

import android.content.DialogInterface;

class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask owner;

    /**
     * Instantiates a new confirm negative listener.
     */
    ConfirmNegativeListener(ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.negativeAction.run();
    }
}
