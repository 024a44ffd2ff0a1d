/*
 * Posted by DownloadRefreshCallback.onMessage; on the handler's thread it refreshes the list
 * adapter and logs a completion line.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadDoneRefreshRunnable implements Runnable {
  final DownloadRefreshCallback callback;
  
  DownloadDoneRefreshRunnable(DownloadRefreshCallback callback) {
    this.callback = callback;
  }
  
  @Override
  public void run() {
    callback.listItem.adapter.notifyDataSetChanged();
    MyLog.info("下载完毕，通知界面刷新");
  }
}
