package com.duowan.mobile.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
		// on another thread has to wait; on this thread it changes the list, not the copy being walked.
		synchronized (owner.listeners) {
			List snapshot = new ArrayList();
			for (Iterator iter = owner.listeners.iterator(); iter.hasNext();) {
				snapshot.add(iter.next());
			}
			for (Iterator iter = snapshot.iterator(); iter.hasNext();) {
				WeakReference ref = (WeakReference)iter.next();
				// Cleared references are skipped but not removed, so the list keeps growing.
				if (ref.get() != null) {
					callback.invoke(ref.get());	
				}
			}
		}
	}
}
