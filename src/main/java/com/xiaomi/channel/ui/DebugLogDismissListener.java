package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiaomi.channel.util.DebugLogUtils;

/**
 * Listener that dismisses the debug log dialog and clears the debug log stats.
 */
class DebugLogDismissListener implements DialogInterface.OnClickListener {
    final XMTabActivity activity;
    final AlertDialog dialog;

    DebugLogDismissListener(XMTabActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog is dismissed before the stats are cleared.
        dialog.dismiss();
        // Runs on any button, whatever value which holds.
        DebugLogUtils.clearStats(activity);
    }
}
