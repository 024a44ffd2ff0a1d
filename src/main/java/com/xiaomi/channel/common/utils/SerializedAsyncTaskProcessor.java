package com.xiaomi.channel.common.utils;

import android.os.Handler;

import com.xiaomi.channel.common.CommonApplication;

public class SerializedAsyncTaskProcessor {

    /**
     * worker thread for task execution
     */
    private TaskProcessorThread workerThread;

    /**
     * Static, so each new processor replaces the handler that every instance uses for delayed
     * tasks.
     */
    static Handler handler = null;

    volatile boolean cancelled = false;


    private static final int MSG_EXECUTE = 0;
    private static final int MSG_DELAYED = 1;

    /**
     * true if workerThread is daemon
     */
    private final boolean daemon;

    public SerializedAsyncTaskProcessor() {
        this(false);
    }

    public SerializedAsyncTaskProcessor(boolean daemon) {
        handler = new TaskHandler(this, CommonApplication.getMainHandler().getLooper());
        this.daemon = daemon;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The worker thread starts on the first enqueue and is reused after that. The null check is
     * not synchronized.
     */
    public void enqueue(SerializedAsyncTask task) {
        if (workerThread == null) {
            workerThread = new TaskProcessorThread(this);
            workerThread.setDaemon(daemon);
            workerThread.start();
        }
        workerThread.enqueue(task);
    }

    /**
     * Delays go through the main-looper handler, which then hands the task over to this processor.
     */
    public void executeDelayed(SerializedAsyncTask task, long delayMillis) {
        handler.postDelayed(new ProcessTaskRunnable(this, task), delayMillis);
    }

    /**
     * A unit of work for the processor: onPreExecute and onPostExecute run on the main looper,
     * process on the worker thread between them.
     */
    public static abstract class SerializedAsyncTask {

        public void onPreExecute() {
        }

        public abstract void process();

        public void onPostExecute() {
        }
    }

}
