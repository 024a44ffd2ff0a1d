/*
 * Runs on the manager's handler thread to finish a successful upload: drops the proxy's record
 * from the manager's list and active map, then sends onComplete to the proxy's delegate, or else
 * to the manager-wide listener.
 */
package com.xiaomi.channel.common.upload;

class CompleteNotifier implements Runnable {
	
	final TaskCallbackProxy proxy;
	
	final UploadRecord task;
	
	CompleteNotifier(TaskCallbackProxy proxy, UploadRecord task) {
		this.proxy = proxy;
		this.task = task;
	}
	
	@Override
	public void run() {
		this.proxy.manager.tasks.remove(proxy.task);
		this.proxy.manager.activeTasks.remove(proxy.task.id);
        if (proxy.delegate != null) {
        	proxy.delegate.onComplete(task);
        } else if (proxy.manager.listener != null) {
        	proxy.manager.listener.onComplete(task);
        }
	}

}
