/*
 * Dialog button handler that joins the group voice call through the activity. It ignores
 * whichButton, so any button it is attached to does the same.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ComposeDialogClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    ComposeDialogClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.joinGroupVoip();
    }
}
