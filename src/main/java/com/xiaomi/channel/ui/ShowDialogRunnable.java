package com.xiaomi.channel.ui;

import android.app.AlertDialog;

import com.xiaomi.channel_mface.R;

/**
 * Show dialog runnable.
 */
class ShowDialogRunnable implements Runnable {
    final AudioCallActivity activity;
    final String message;
    /**
     * Constructor with activity and message as arguments.
     * @param activity The activity hosting the runnable.
     * @param message The dialog message.
     */
    ShowDialogRunnable(AudioCallActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }
    @Override
    public void run() {
        // The null listener makes the positive button simply dismiss the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.miliao)
                .setMessage(message)
                .setPositiveButton(R.string.video_i_know_msg, null).show();
    }
}
