/*
 * Cancels the password request task, allowing interruption of its running thread, when its
 * progress dialog is cancelled.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class RequestCancelListener implements DialogInterface.OnCancelListener {
  final MiidPasswordRequestTask task;
  
  RequestCancelListener(MiidPasswordRequestTask task) {
    this.task = task;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    task.cancel(true);
  }
}
