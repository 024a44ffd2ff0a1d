/*
 * Transfer listener for a list item's attachment download. Start and progress are ignored, and
 * each end callback posts a Runnable to the item's handler so the list refresh runs on that
 * handler's thread.
 */
package com.xiaomi.channel.sinasixin;

import com.xiaomi.channel.common.network.TransferListener;

class SinaAttachmentDownloadListener implements TransferListener {
    final SinaSixinMessageListItem item;

    SinaAttachmentDownloadListener(SinaSixinMessageListItem aItem) {
        this.item = aItem;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onMessage(String data) {
        Runnable r = new DownloadDoneRunnable(SinaAttachmentDownloadListener.this);
        item.handler.post(r);
    }

    @Override
    public void onComplete() {
        Runnable r = new DownloadFailedRunnable(SinaAttachmentDownloadListener.this);
        item.handler.post(r);
    }

}
