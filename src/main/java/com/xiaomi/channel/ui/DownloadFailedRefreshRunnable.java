/*
 * Posted by DownloadRefreshCallback.onComplete; on the handler's thread it refreshes the list
 * adapter and logs a download-failed line.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadFailedRefreshRunnable implements Runnable {
  final DownloadRefreshCallback callback;
  
  DownloadFailedRefreshRunnable(DownloadRefreshCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public void run() {
    callback.listItem.adapter.notifyDataSetChanged();
    MyLog.info("下载失败，通知界面刷新");
  }
}
