/*
 * Handles the agree button of a welcome dialog: it ticks the given check box, turns on contact
 * matching in the shared register state, then closes the activity.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

class AgreeDialogListener implements DialogInterface.OnClickListener {
    final WelcomeToMiliaoActivity activity;
    final CheckBox checkBox;

    AgreeDialogListener(WelcomeToMiliaoActivity welcomeToMiliaoActivity, CheckBox checkBox) {
        this.activity = welcomeToMiliaoActivity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.checkBox.setChecked(true);
        ChannelLauncherActivity.registerContainer.matchContacts = true;
        this.activity.finish();
    }
}
