/*
 * Dialog click listener behind the retry button of the failed-upgrade alert.
 */
package com.xiaomi.channel;

import android.content.DialogInterface;

class RetryUpgradeListener implements DialogInterface.OnClickListener {

    final ThreadGenerationTask task;

    RetryUpgradeListener(ThreadGenerationTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int w) {
        // Builds a new task with the same manager, because an AsyncTask instance can be executed
        // only once.
        new ThreadGenerationTask(task.manager).execute();
    }
}
