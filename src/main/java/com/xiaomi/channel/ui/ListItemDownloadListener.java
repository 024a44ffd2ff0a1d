/*
 * Transfer callbacks for a SixinMessageListItem download. Start and progress are ignored.
 * onMessage and onComplete each post a runnable through the item's handler, and that runnable
 * calls notifyDataSetChanged on the item's conversation, so the refresh runs on the handler's
 * thread rather than inside the callback.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;

class ListItemDownloadListener implements TransferListener {
    final SixinMessageListItem item;

    ListItemDownloadListener(SixinMessageListItem sixinMessageListItem) {
        this.item = sixinMessageListItem;
    }

    @Override // com.xiaomi.channel.common.network.TransferListener
    public void onStart2() {
    }

    @Override // com.xiaomi.channel.common.network.TransferListener
    public void onProgress(long completed, long total) {
    }

    @Override // com.xiaomi.channel.common.network.TransferListener
    public void onMessage(String message) {
        this.item.handler.post(new ListRefreshDoneRunnable(this));
    }

    @Override // com.xiaomi.channel.common.network.TransferListener
    public void onComplete() {
        this.item.handler.post(new ListRefreshFailedRunnable(this));
    }
}
