/*
 * Holds listeners through weak references, so registering a listener does not keep it alive.
 * notifyListeners returns at once and posts a task to a Handler on Daemon's looper, so callbacks
 * run later on that thread.
 */
package com.duowan.mobile.util;

import android.os.Handler;

import com.duowan.mobile.player.Daemon;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class ObserverList<L> {
	LinkedList<WeakReference<L>> listeners = new LinkedList<WeakReference<L>>();
    private Handler handler;
	
	public ObserverList() {
        handler = new Handler(Daemon.getLooper());
    }

	public void clear() {
		listeners.clear();
	}

	public void notifyListeners(ListenerCallback<L> callback) {
		handler.post(new NotifyTask(this, callback));
	}

	public void addListener(L listener) {
		synchronized (listeners) {
			listeners.add(new WeakReference<L>(listener));	
		}
	}

	public void removeListener(L listener) {
		synchronized (listeners) {
			// the list holds weak references, so match on the referent
			for (Iterator<WeakReference<L>> iter = listeners.iterator(); iter.hasNext();) {
				// Every entry matching the listener is removed, so a listener added twice is fully
				// removed.
				if (iter.next().get() == listener) {
					iter.remove();
				}
			}
		}
	}
}
