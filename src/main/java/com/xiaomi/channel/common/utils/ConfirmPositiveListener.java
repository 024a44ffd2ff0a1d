/*
 * Runs the owning ConfirmDialogTask's positive action when OK is clicked. The null check is needed
 * because the OK button is always added, even when no positive action was given.
 */
package com.xiaomi.channel.common.utils;

import android.content.DialogInterface;

/**
 * The default positive listener.
 * 
 */
class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    final ConfirmDialogTask owner;

    /**
     * Instantiates a new confirm positive listener.
     */
    ConfirmPositiveListener(ConfirmDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.positiveAction != null) {
            owner.positiveAction.run();
        }
    }
}
