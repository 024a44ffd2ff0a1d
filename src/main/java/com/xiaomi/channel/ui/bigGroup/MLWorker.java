/*
 * Wraps a started HandlerThread and a WorkerHandler bound to its looper, so messages sent through
 * obtainMessage and sendMessageDelayed are handled on that thread. Listeners sit in a
 * copy-on-write list, so adding one during delivery is allowed, and addListener ignores
 * duplicates. quit stops the looper.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.HandlerThread;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named background thread whose messages go to every registered listener (see WorkerHandler).
 */
public class MLWorker {

    public static interface HandlerMessageListener {
        public void onMessage(Message message);
    }

    final List<HandlerMessageListener> listeners = new CopyOnWriteArrayList<HandlerMessageListener>();

    private final HandlerThread thread;

    private final WorkerHandler handler;

    public MLWorker(String name) {
        thread = new HandlerThread(name);
        thread.start();
        // The thread is started first, because getLooper returns null for a thread that is not
        // alive.
        handler = new WorkerHandler(this, thread.getLooper());
    }

    public void addListener(HandlerMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Message obtainMessage() {
        return handler.obtainMessage();
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public void quit() {
        thread.quit();
    }
}
