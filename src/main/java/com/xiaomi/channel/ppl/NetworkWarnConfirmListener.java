/*
 * Dialog button handler that only dismisses the dialog it was clicked in, leaving the screen as it
 * is.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

/**
 * Closes the no-network warning; loading goes on behind it.
 */
class NetworkWarnConfirmListener implements DialogInterface.OnClickListener {
    final PPLCompleteRecordingActivity activity;

    NetworkWarnConfirmListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
