/*
 * Calls bindAnimemoji on the list item with the message and forceRefresh flag saved by its
 * ReloadAfterDownloadCallback.
 */
package com.xiaomi.channel.ui;

class ReloadAfterDownloadRunnable implements Runnable {
  final ReloadAfterDownloadCallback callback;
  
  ReloadAfterDownloadRunnable(ReloadAfterDownloadCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public void run() {
    callback.listItem.bindAnimemoji(
        callback.message,
        callback.forceRefresh);
  }
}
