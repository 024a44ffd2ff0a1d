/*
 * Finishes ChannelLauncherActivity when the dialog is cancelled. With
 * LauncherFinishOnClickListener on the button, both ways of leaving the dialog end the launcher.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Closes the launcher when the dialog is cancelled, for example with Back.
 */
class LauncherFinishOnCancelListener implements DialogInterface.OnCancelListener {
    final ChannelLauncherActivity activity;

    LauncherFinishOnCancelListener(ChannelLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
