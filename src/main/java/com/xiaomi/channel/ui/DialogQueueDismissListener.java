/*
 * Shows queued dialogs one at a time. When a dialog closes, the first pending dialog in the
 * manager's list is removed and shown.
 */
package com.xiaomi.channel.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class DialogQueueDismissListener implements DialogInterface.OnDismissListener {

    final DialogListManager manager;

    DialogQueueDismissListener(DialogListManager d) {
        manager = d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!manager.dialogs.isEmpty()) {
            // The dialog is removed before it is shown, so it cannot be shown twice. For the queue
            // to keep draining, each shown dialog needs this listener as well.
            Dialog nextDialog = (Dialog) manager.dialogs.remove(0);
            nextDialog.show();
        }
    }
}
