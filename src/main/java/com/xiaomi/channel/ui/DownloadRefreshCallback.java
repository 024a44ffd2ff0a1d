/*
 * Redraws the message list when a transfer ends. onMessage posts the done runnable and onComplete
 * posts the failed runnable to the list item's handler, so the adapter changes on that thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;

class DownloadRefreshCallback implements TransferListener {
  final MessageListItem listItem;
  
  DownloadRefreshCallback(MessageListItem listItem) {
    this.listItem = listItem;
  }

  @Override
  public void onStart2() {
  }

  @Override
  public void onProgress(long progress, long maxSize) {
  }

  @Override
  public void onMessage(String msg) {
    listItem.handler.post(new DownloadDoneRefreshRunnable(this));
  }

  @Override
  public void onComplete() {
    listItem.handler.post(new DownloadFailedRefreshRunnable(this));
  }
}
