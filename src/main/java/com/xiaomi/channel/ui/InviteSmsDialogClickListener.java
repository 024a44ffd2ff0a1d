/*
 * Dismisses the clicked dialog for every button, whatever the which value is. No other action
 * follows the click.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class InviteSmsDialogClickListener implements DialogInterface.OnClickListener {
    final InviteSmsContentActivity activity;

    InviteSmsDialogClickListener(InviteSmsContentActivity inviteSmsContentActivity) {
        this.activity = inviteSmsContentActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
