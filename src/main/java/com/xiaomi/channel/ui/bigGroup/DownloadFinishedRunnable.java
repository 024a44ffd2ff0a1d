/*
 * Posted by DownloadCallback.onMessage on the item's handler: redraws the item's adapter and logs
 * that the download finished.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadFinishedRunnable implements Runnable {
    final DownloadCallback callback;

    DownloadFinishedRunnable(DownloadCallback downloadCallback) {
        this.callback = downloadCallback;
    }

    @Override
    public void run() {
        this.callback.item.adapter.notifyDataSetChanged();
        MyLog.info("下载完毕，通知界面刷新");
    }
}
