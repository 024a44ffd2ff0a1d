/*
 * Runnable adapter that calls a serialized task's process method directly on the thread that runs
 * it.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

final class TaskRunnable implements Runnable {

    final SerializedAsyncTask task;

    TaskRunnable(SerializedAsyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.process();
    }
}
