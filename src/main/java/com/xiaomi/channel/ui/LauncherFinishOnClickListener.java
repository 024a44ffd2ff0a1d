/*
 * Finishes ChannelLauncherActivity whichever dialog button is pressed, since the which argument is
 * never checked. LauncherFinishOnCancelListener covers the cancel path.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Closes the launcher when the dialog button is pressed.
 */
class LauncherFinishOnClickListener implements DialogInterface.OnClickListener {
    final ChannelLauncherActivity activity;

    LauncherFinishOnClickListener(ChannelLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
