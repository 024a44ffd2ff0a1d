package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * Posted to log an error code later; the activity is not used.
 */
class LogErrorRunnable implements Runnable {
  final ComposeMessageActivity activity;
  
  final int code;
  
  LogErrorRunnable(ComposeMessageActivity activty, int param1Int) {
    activity = activty;
    code = param1Int;
  }
  
  @Override
  public void run() {
    MyLog.logCode(this.code);
  }
}
