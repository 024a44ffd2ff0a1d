/*
 * Posted by DownloadCallback.onComplete: redraws the owning item's adapter and logs a
 * download-failed message.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadFailedRunnable implements Runnable {
    final DownloadCallback callback;

    DownloadFailedRunnable(DownloadCallback downloadCallback) {
        this.callback = downloadCallback;
    }

    @Override
    public void run() {
        this.callback.item.adapter.notifyDataSetChanged();
        MyLog.info("下载失败，通知界面刷新");
    }
}
