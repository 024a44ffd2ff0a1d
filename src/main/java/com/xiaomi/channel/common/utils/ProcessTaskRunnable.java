/*
 * Running this calls processor.enqueue(task), so the task joins the queue on whichever thread
 * executes the runnable, not when the runnable is built.
 */
package com.xiaomi.channel.common.utils;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

class ProcessTaskRunnable implements Runnable {
    ProcessTaskRunnable(SerializedAsyncTaskProcessor processor, SerializedAsyncTask task) {
        super();
        this.processor = processor;
        this.task = task;
    }

    public void run() {
       processor.enqueue(task);
    }
    final SerializedAsyncTaskProcessor processor;
    final SerializedAsyncTask task;
}
