/*
 * Serves as the UploadTask's listener and posts each event to the manager's handler as a notifier
 * runnable, so listener calls and the manager's map and list changes run on the handler's thread.
 * Each notifier sends to the delegate if one is set, else to the manager-wide listener. The task
 * field names the record whose bookkeeping the notifiers update.
 */
package com.xiaomi.channel.common.upload;

class TaskCallbackProxy implements UploadListener {
	
	UploadListener delegate;
	
	final UploadManager manager;
	
	UploadRecord task;

	public TaskCallbackProxy(UploadManager manager, UploadRecord task, UploadListener listener) {
		this.manager = manager;
		this.task = task;
		this.delegate = listener;
	}
	
	@Override
	public void onStart(UploadRecord task) {
		manager.handler.post(new StartNotifier(this, task));
	}
	
	@Override
	public void onProgress(UploadRecord task, int progress) {
		manager.handler.post(new ProgressNotifier(this, task, progress));
	}
	
	@Override
	public void onComplete(UploadRecord task) {
		// onTaskRemoved runs at once on the calling thread, while the in-memory list is updated
		// later, when the posted notifier runs.
		manager.onTaskRemoved(this.task);
		manager.handler.post(new CompleteNotifier(this, task));
	}
	
	@Override
	public void onError(UploadRecord task) {
		manager.handler.post(new ErrorNotifier(this, task));
	}
	
	@Override
	public void onPause(UploadRecord task) {
		manager.handler.post(new PauseNotifier(this, task));
	}
	
	@Override
	public void onCancel(UploadRecord task) {
		manager.onTaskRemoved(this.task);
		manager.handler.post(new CancelNotifier(this, task));
	}
		
	public void setDelegate(UploadListener listener) {
		this.delegate = listener;
	}
}
