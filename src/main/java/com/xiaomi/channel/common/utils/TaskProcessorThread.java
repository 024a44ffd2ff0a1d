/*
 * Runs queued tasks one at a time on one background thread. enqueue adds to an unbounded blocking
 * queue. run takes tasks in arrival order and sends a code 0 message through the processor's
 * shared handler, calls process here, then sends a code 1 message.
 */
package com.xiaomi.channel.common.utils;

import android.os.Message;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class TaskProcessorThread extends Thread {
    public TaskProcessorThread(SerializedAsyncTaskProcessor processor) {
        super(PACKAGE_THREAD);
        taskQueue = new LinkedBlockingQueue<SerializedAsyncTask>();
        this.processor = processor;
    }

    public void enqueue(SerializedAsyncTask task) {
        taskQueue.add(task);
    }

    public void run() {
        do {
            if (processor.cancelled)
                break;
            try {
                // The one-second poll timeout lets an idle loop recheck processor.cancelled about
                // once a second.
                SerializedAsyncTask task = (SerializedAsyncTask) taskQueue.poll(1L, TimeUnit.SECONDS);
                if (task != null) {
                    Message start = SerializedAsyncTaskProcessor.handler.obtainMessage(0, task);
                    SerializedAsyncTaskProcessor.handler.sendMessage(start);
                    task.process();
                    start = SerializedAsyncTaskProcessor.handler.obtainMessage(1, task);
                    SerializedAsyncTaskProcessor.handler.sendMessage(start);
                }
            } catch (InterruptedException ie) {
                MyLog.error(ie);
            } catch (RuntimeException re) {
                // A runtime exception from process is logged and the loop goes on, but that task's
                // code 1 message is never sent.
                MyLog.error(re);
            }
        } while (true);
    }

    private static final String PACKAGE_THREAD = "PackageProcessor";
    final SerializedAsyncTaskProcessor processor;
    private final LinkedBlockingQueue<SerializedAsyncTaskProcessor.SerializedAsyncTask> taskQueue;
}
