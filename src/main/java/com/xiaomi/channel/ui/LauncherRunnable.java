package com.xiaomi.channel.ui;

/**
 * Posted to run fetchRegisterInfo later on the launcher.
 */
class LauncherRunnable implements Runnable {
    final ChannelLauncherActivity activity;

    LauncherRunnable(ChannelLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.fetchRegisterInfo();
    }
}
