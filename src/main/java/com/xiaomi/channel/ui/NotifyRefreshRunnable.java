/*
 * The image callback posts this to the UI thread. It redraws the whole wall list and logs one
 * line.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class NotifyRefreshRunnable implements Runnable {
    final ImageLoadCallback callback;

    NotifyRefreshRunnable(ImageLoadCallback imageLoadCallback) {
        this.callback = imageLoadCallback;
    }

    @Override
    public void run() {
        callback.adapter.activity.wallAdapter.notifyDataSetChanged();
        MyLog.info("下载完毕，通知界面刷新");
    }
}
