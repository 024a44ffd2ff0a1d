package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.network.TransferListener;

/**
 * Transfer listener for one message item. It posts a list refresh to the item's handler, so the
 * adapter is notified on that handler's thread.
 */
class DownloadCallback implements TransferListener {
    final MucMsgListItem item;

    DownloadCallback(MucMsgListItem mucMsgListItem) {
        this.item = mucMsgListItem;
    }

    @Override
    public void onComplete() {
        // onComplete posts the failure runnable and onMessage posts the finished one; progress and
        // start events are ignored.
        this.item.handler.post(new DownloadFailedRunnable(this));
    }

    @Override
    public void onMessage(String content) {
        this.item.handler.post(new DownloadFinishedRunnable(this));
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onStart2() {
    }
}
