package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Click listener of the version check dialog that does nothing.
 */
class VersionCheckNoOpListener implements DialogInterface.OnClickListener {
    final XMTabActivity.VersionCheckTask task;

    VersionCheckNoOpListener(XMTabActivity.VersionCheckTask task) {
        this.task = task;
    }

    /**
     * Holds the task reference without using it; the click only dismisses the dialog.
     */
    @SuppressWarnings("unused")
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
