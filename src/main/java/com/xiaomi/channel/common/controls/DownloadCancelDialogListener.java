/*
 * Dialog button handler that abandons the download screen: it sets the owning activity's result to
 * cancelled and then finishes that activity.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.DialogInterface;

class DownloadCancelDialogListener implements DialogInterface.OnClickListener {
  final AbstractHandWriteActivity.DownloadImageTask task;
  
  DownloadCancelDialogListener(AbstractHandWriteActivity.DownloadImageTask task) {
    this.task = task;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    task.activity.setResult(Activity.RESULT_CANCELED);
    task.activity.finish();
  }
}
