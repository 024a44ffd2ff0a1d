/*
 * Fans out one file's upload events to all listeners registered for it. Listeners are keyed by
 * listener key, so adding the same key again replaces the earlier listener. Each event is posted
 * to the manager's handler as a notifier runnable, so listeners run on the handler's thread and
 * not on the upload thread.
 */
package com.xiaomi.channel.common.network;

import java.io.File;
import java.util.HashMap;

class UploadListenerDispatcher implements ProgressListener {
	final UploadManager owner;
    File file;
	HashMap<String, ProgressListener> listeners;
	
	public UploadListenerDispatcher(UploadManager owner, File file){
		this.owner = owner;
        this.file = file;
		listeners = new HashMap<String, ProgressListener> ();
	}
	
	@Override
	public void onStart(){
        owner.handler.post(new SuccessNotifier(this));
	}

	@Override
	public void onProgress(long progress) {
	    owner.handler.post(new ProgressNotifier(this, progress));
	}

	public void addListener(String listenerKey, ProgressListener listener) {
		listeners.put(listenerKey, listener);
	}

	@Override
	public void onComplete() {
	    owner.handler.post(new FailureNotifier(this));
	}

	@Override
	public void onError() {
	    owner.handler.post(new PauseNotifier(this));
	}

	public void clearListeners() {
		listeners.clear();
	}
}
