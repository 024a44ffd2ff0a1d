/*
 * Rebinds an animemoji message once its download reports a message. onMessage posts a
 * ReloadAfterDownloadRunnable to the bubbleArea view, so the rebind runs on the UI thread with the
 * stored message and forceRefresh flag. Start, progress and completion events do nothing.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;

class ReloadAfterDownloadCallback implements TransferListener {
  final MessageListItem listItem;
  final MessageItem message;
  final boolean forceRefresh;
  
  ReloadAfterDownloadCallback(MessageListItem listItem,
      MessageItem message, boolean forceRefresh) {
    this.listItem = listItem;
    this.message = message;
    this.forceRefresh = forceRefresh;
  }

  @Override
  public void onStart2() {
  }

  @Override
  public void onProgress(long progress, long maxSize) {
  }

  @Override
  public void onMessage(String msg) {
    listItem.bubbleArea.post(
        new ReloadAfterDownloadRunnable(this));
  }

  @Override
  public void onComplete() {
  }
}
