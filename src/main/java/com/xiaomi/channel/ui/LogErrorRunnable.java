/*
 * Logs the code captured at construction through MyLog.logCode when run. The held screen is not
 * used.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class LogErrorRunnable implements Runnable {
  final ComposeMessageActivity activity;
  
  final int code;
  
  LogErrorRunnable(ComposeMessageActivity activity, int code) {
    this.activity = activity;
    this.code = code;
  }
  
  @Override
  public void run() {
    MyLog.logCode(this.code);
  }
}
