/*
 * Maps download outcomes onto DownloadAsyncTask.state: onStart2 sets 1 and deletes an empty file,
 * onComplete sets 2 and deletes the file, onMessage sets 3, and progress goes on to the task's
 * listeners.
 */
package com.xiaomi.channel.common.network;

import java.io.File;

class TaskCallback implements TransferListener {
    final DownloadAsyncTask task;
    final File file;

    TaskCallback(DownloadAsyncTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onStart2() {
        if (file.length() == 0) {
            file.delete();
        }
        task.state = 1;
    }

    @Override
    public void onProgress(long progress, long max) {
        task.listeners.onProgress(progress, max);
    }

    @Override
    public void onMessage(String message) {
        task.state = 3;
    }

    @Override
    public void onComplete() {
        file.delete();
        task.state = 2;
    }
}
