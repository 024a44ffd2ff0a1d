package com.duowan.mobile.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class NotifyTask implements Runnable {
	final ObserverList owner;
	final ListenerCallback callback;

	NotifyTask(ObserverList owner, ListenerCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Holding the list lock during callbacks means a callback that adds or removes a listener
		// on another thread has to wait; on this thread it throws ConcurrentModificationException.
		synchronized (owner.listeners) {
			for (Iterator iter = owner.listeners.iterator(); iter.hasNext();) {
				WeakReference ref = (WeakReference)iter.next();
				// Cleared references are skipped but not removed, so the list keeps growing.
				if (ref.get() != null) {
					callback.invoke(ref.get());	
				}
			}
		}
	}
}
