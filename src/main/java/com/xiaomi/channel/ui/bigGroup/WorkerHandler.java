/*
 * Runs on the looper it is given. After the base handling, it hands each message to every listener
 * in the worker's list, in iteration order, so listeners run on that looper's thread.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;

class WorkerHandler extends Handler
{
    final MLWorker worker;

    public WorkerHandler(MLWorker worker, Looper looper)
    {
        super(looper);
        this.worker = worker;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        for (Iterator iterator = worker.listeners.iterator(); iterator.hasNext();)
        {
            MLWorker.HandlerMessageListener listener = (MLWorker.HandlerMessageListener)iterator.next();
            listener.onMessage(message);
        }

    }
}
