/*
 * Dialog button handler that retries a download: it clears the failure flag, replaces the
 * activity's download task with a new one for the same activity, and runs that task on the
 * activity's image URL.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

class DownloadRetryDialogListener implements DialogInterface.OnClickListener {
  final AbstractHandWriteActivity.DownloadImageTask task;
  
  DownloadRetryDialogListener(AbstractHandWriteActivity.DownloadImageTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    task.failed = false;
    if (task.activity.downloadTask != null) {
      task.activity.downloadTask = null;
    }
    task.activity.downloadTask = new AbstractHandWriteActivity.DownloadImageTask(task.activity);
    task.activity.downloadTask.execute(task.activity.imageUrl);
  }
}
