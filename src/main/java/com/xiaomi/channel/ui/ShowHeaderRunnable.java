/*
 * Shows the new-notifications tip on the current notification center instance, and does nothing
 * while no instance is set.
 */
package com.xiaomi.channel.ui;

import android.view.View;

final class ShowHeaderRunnable implements Runnable {

    @Override
    public void run() {
        if (NotificationCenterActivity.instance != null) {
            NotificationCenterActivity.instance.newNotificationsTip.setVisibility(View.VISIBLE);
        }
    }
}
