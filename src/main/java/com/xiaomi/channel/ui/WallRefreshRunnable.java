/*
 * Redraws the title bar of the activity stored in WallListActivity.sInstance when run, so that
 * static field must be set by then.
 */
package com.xiaomi.channel.ui;

final class WallRefreshRunnable implements Runnable {

    WallRefreshRunnable() {
    }

    @Override
    public void run() {
        WallListActivity.sInstance.updateTitleBar();
    }
}
