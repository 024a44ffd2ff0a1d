/*
 * Passes TransferListener events on to listeners stored by string key; adding under an existing
 * key replaces the earlier listener. Each event copies the current listeners under the lock and
 * calls them after releasing it, so a listener may add or remove entries during a call without
 * blocking, and such changes take effect from the next event. Null listeners can be stored and are
 * skipped, and the call order follows HashMap iteration, which is unspecified.
 */
package com.xiaomi.channel.common.network;

import java.util.ArrayList;
import java.util.HashMap;

public class ListenerBroadcaster implements TransferListener {
    public static final String defaultProgressKey = "default_progress_key";
    private HashMap<String, TransferListener> listeners;
    private Object lock = new Object();

    public ListenerBroadcaster() {
        listeners = new HashMap<String, TransferListener>();
    }

    public void addListener(String key, TransferListener l) {
        synchronized (lock) {
            listeners.put(key, l);
        }
    }

    public void removeListener(String key) {
        synchronized (lock) {
            listeners.remove(key);
        }
    }

    public void onStart2() {
        // Because of the snapshot, a listener removed during dispatch still receives this event.
        ArrayList<TransferListener> copy = new ArrayList<TransferListener>();
        synchronized (lock) {
            copy.addAll(listeners.values());
        }
        for (TransferListener l : copy) {
            if (l != null) {
                l.onStart2();
            }
        }
    }

    @Override
    public void onProgress(long progress, long max) {
        ArrayList<TransferListener> copy = new ArrayList<TransferListener>();
        synchronized (lock) {
            copy.addAll(listeners.values());
        }
        for (TransferListener l : copy) {
            if (l != null) {
                l.onProgress(progress, max);
            }
        }
    }

    public void onMessage(String message) {
        ArrayList<TransferListener> copy = new ArrayList<TransferListener>();
        synchronized (lock) {
            copy.addAll(listeners.values());
        }
        for (TransferListener l : copy) {
            if (l != null) {
                l.onMessage(message);
            }
        }
    }

    public void onComplete() {
        ArrayList<TransferListener> copy = new ArrayList<TransferListener>();
        synchronized (lock) {
            copy.addAll(listeners.values());
        }
        for (TransferListener l : copy) {
            if (l != null) {
                l.onComplete();
            }
        }
    }
}
