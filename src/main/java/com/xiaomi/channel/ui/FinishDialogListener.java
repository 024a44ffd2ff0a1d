/*
 * Closes the welcome activity whichever dialog button this is attached to; the button index is
 * ignored.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final WelcomeToMiliaoActivity activity;

    FinishDialogListener(WelcomeToMiliaoActivity welcomeToMiliaoActivity) {
        this.activity = welcomeToMiliaoActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.finish();
    }
}
