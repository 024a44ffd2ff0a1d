/*
 * Runs on the handler thread after a failure: drops the task from the active map but keeps the
 * record in the list, so it can be started again, then sends onError to the delegate or the
 * manager listener.
 */
package com.xiaomi.channel.common.upload;

class ErrorNotifier implements Runnable {
	
	final TaskCallbackProxy proxy;
	
	final UploadRecord task;
	
	ErrorNotifier(TaskCallbackProxy proxy, UploadRecord task) {
		this.proxy = proxy;
		this.task = task;
	}
	
	@Override
	public void run() {
		this.proxy.manager.activeTasks.remove(proxy.task.id);
        if (proxy.delegate != null) {
        	proxy.delegate.onError(task);
        } else if (proxy.manager.listener != null) {
        	proxy.manager.listener.onError(task);
        }
	}

}
