/*
 * Posted from SinaAttachmentDownloadListener.onComplete onto the item's handler, it refreshes the
 * item's data source so the list redraws, then logs.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadFailedRunnable implements Runnable {
    final SinaAttachmentDownloadListener listener;

    DownloadFailedRunnable(SinaAttachmentDownloadListener aListener) {
        this.listener = aListener;
    }

    @Override
    public void run() {
        listener.item.dataSource.notifyDataSetChanged();
        MyLog.info("下载失败，通知界面刷新");
    }
}
