package com.xiaomi.channel.ui;

class DialogShowRunnable implements Runnable {
    final ChannelLauncherActivity activity;

    DialogShowRunnable(ChannelLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped if the launcher is already finishing, since showing a dialog then can fail.
        if (!activity.isFinishing()) {
            activity.startWelcome();
        }
    }
}
