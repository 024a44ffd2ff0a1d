package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * Posted to the UI thread, it refreshes the adapter the activity currently holds and then logs a
 * debug line.
 */
class WallImageRefreshRunnable implements Runnable {
    final WallImageLoadCallback listener;

    WallImageRefreshRunnable(WallImageLoadCallback listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        this.listener.adapter.activity.adapter.notifyDataSetChanged();
        MyLog.c("下载完毕，通知界面刷新");
    }
    
}
