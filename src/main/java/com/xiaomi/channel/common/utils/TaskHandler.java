/*
 * Runs a serialized task's callbacks on the looper this handler was built with. Message code 0
 * calls onPreExecute and code 1 calls onPostExecute, each on the task carried in message.obj.
 * Other codes only pass to the base handler.
 */
package com.xiaomi.channel.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskHandler extends Handler {
    TaskHandler(SerializedAsyncTaskProcessor processor, Looper looper) {
        super(looper);
        this.processor = processor;
    }

    public void handleMessage(Message message) {
        SerializedAsyncTaskProcessor.SerializedAsyncTask task = 
                (SerializedAsyncTaskProcessor.SerializedAsyncTask) message.obj;
            if (message.what == 0)
                task.onPreExecute();
            else if (message.what == 1)
                task.onPostExecute();
        super.handleMessage(message);
    }

    final SerializedAsyncTaskProcessor processor;
}
