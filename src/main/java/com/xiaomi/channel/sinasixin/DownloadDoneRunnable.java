/*
 * Posted from SinaAttachmentDownloadListener.onMessage onto the item's handler, it refreshes the
 * item's data source so the list redraws, then logs.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadDoneRunnable implements Runnable {
    final SinaAttachmentDownloadListener listener;

    DownloadDoneRunnable(SinaAttachmentDownloadListener aListener) {
        this.listener = aListener;
    }

    @Override
    public void run() {
        listener.item.dataSource.notifyDataSetChanged();
        MyLog.info("下载完毕，通知界面刷新");
    }
}
