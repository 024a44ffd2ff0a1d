/*
 * Starts a new RobotFamilyLoadTask each time it runs, so every run loads the list again in the
 * background.
 */
package com.xiaomi.channel.ui;

class RobotFamilyLoadRunnable implements Runnable {
    final RobotFamilyListActivity activity;

    RobotFamilyLoadRunnable(RobotFamilyListActivity robotFamilyListActivity) {
        this.activity = robotFamilyListActivity;
    }

    @Override
    public void run() {
        new RobotFamilyLoadTask(this).execute(new Void[0]);
    }
}
