package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Listener for those need do nothing when a dialog button is clicked.
 */
class NoOpDialogClickListener implements DialogInterface.OnClickListener{
    /**
     * The activity is held but never used.
     */
    final XMTabActivity activity;

    NoOpDialogClickListener(XMTabActivity activity) {
        this.activity = activity;
    }
    /**
     * Leaves the dialog's default dismiss behavior in place.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
