/*
 * Forwards only an attempt's progress to the task's listener and drops its start, message and
 * completion events, so downloadWithFallback can report one final outcome itself.
 */
package com.xiaomi.channel.common.network;

class ProgressForwarder implements TransferListener {

    final DownloadTask task;

    ProgressForwarder(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onProgress(long progress, long max) {
        if (task.progressListener != null) {
            task.progressListener.onProgress(progress, max);
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onComplete() {
    }

}
