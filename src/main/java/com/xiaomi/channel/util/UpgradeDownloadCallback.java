/*
 * Transfer listener for ApkDownloadTask that shows download progress as a notification and reports
 * the end of the transfer to the checker, along with the task's activity, url and file name.
 */
package com.xiaomi.channel.util;

import android.content.Intent;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel_mface.R;

class UpgradeDownloadCallback implements TransferListener {
    final ApkDownloadTask task;

    UpgradeDownloadCallback(ApkDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onStart2() {}

    @Override
    public void onProgress(long upload, long total) {
        // When total is 0 the update is skipped, which also avoids dividing by zero.
        if (total != 0) {
            // Whole percent, rounded down: 512 of 2048 bytes gives 25.
            int percentage = (int) (upload * 100 / total);
            String desc = task.checker.context
                    .getString(R.string.miliao_upgrade_progress, Integer.valueOf(percentage));
            MLNotificationUtils.showMessageNotification(new Intent(),
                    task.checker.context,
                    null,
                    task.checker.context.getString(R.string.miliao_upgrade),
                    desc, false, false, 0L,
                    2);
        }
    }

    @Override
    public void onMessage(String status) {
        // onMessage passes true and onComplete passes false, so the checker can tell the two
        // endings apart.
        task.checker.onDownloadFinished(task.activity, task.url, task.fileName, true);
    }

    @Override
    public void onComplete() {
        task.checker.onDownloadFinished(task.activity, task.url, task.fileName, false);
    }
}
