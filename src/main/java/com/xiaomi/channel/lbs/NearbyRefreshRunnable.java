/*
 * Runnable that asks the nearby list activity to show its popup, so the call can be posted to run
 * later.
 */
package com.xiaomi.channel.lbs;

class NearbyRefreshRunnable implements Runnable {
    final NearbyListActivity activity;

    NearbyRefreshRunnable(NearbyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showPopup();
    }
}
