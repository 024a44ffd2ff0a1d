/*
 * Transfer listener that feeds one download task: progress becomes a percentage on the task, the
 * delivered file is decoded into the task's bitmap, and completion marks the task as failed and
 * deletes its file.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.BitmapFactory;

import com.xiaomi.channel.common.network.TransferListener;

import java.io.File;

class DownloadImageCallback implements TransferListener {
  final AbstractHandWriteActivity.DownloadImageTask task;
  
  DownloadImageCallback(AbstractHandWriteActivity.DownloadImageTask task) {
    this.task = task;
  }
  
  @Override
  public void onStart2() {
  }

  @Override
  public void onProgress(long current, long total) {
    // Reports only when the total is known, which also avoids dividing by zero; for example 512 of
    // 2048 bytes reports 25.
    if (total > 0) {
      task.reportProgress((int)(current * 100 / total));
    }
  }

  @Override
  public void onMessage(String filePath) {
    task.bitmap = BitmapFactory.decodeFile(filePath);
  }

  @Override
  public void onComplete() {
    task.failed = true;
    if (task.filePath != null) {
      new File(task.filePath).delete();
    }
  }
}
