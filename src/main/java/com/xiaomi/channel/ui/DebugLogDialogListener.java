/*
 * Dialog button handler for ShowStatDialog. It clears the stored debug statistics and then sets
 * the dialog's message to a freshly built summary, so the cleared state shows without reopening
 * the dialog.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.DebugLogUtils;

class DebugLogDialogListener implements DialogInterface.OnClickListener {
    final ShowStatDialog dialog;

    DebugLogDialogListener(ShowStatDialog showStatDialog) {
        this.dialog = showStatDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        DebugLogUtils.clearStats(this.dialog.getContext());
        this.dialog.setDialogMessage(DebugLogUtils.getStatSummary(this.dialog.getContext()));
    }
}
