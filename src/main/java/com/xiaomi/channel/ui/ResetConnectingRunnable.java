/*
 * Runs once the 30-second delay posted on a disconnect ends. It shows the connection error and
 * clears the static visible flag, so a later disconnect can post another delay.
 */
package com.xiaomi.channel.ui;

class ResetConnectingRunnable implements Runnable {
    final NotificationConnListener owner;

    ResetConnectingRunnable(NotificationConnListener owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.helper.showConnectionError();
        NotificationBarHelper.visible = false;
    }
}
