/*
 * Runs on the handler thread after a pause: moves the UploadTask, together with its proxy, from
 * the active map to the paused map, so startTask and attachListener can reuse it, then sends
 * onPause.
 */
package com.xiaomi.channel.common.upload;

class PauseNotifier implements Runnable {
	
	final TaskCallbackProxy proxy;
	
	final UploadRecord task;
	
	PauseNotifier(TaskCallbackProxy proxy, UploadRecord task) {
		this.proxy = proxy;
		this.task = task;
	}
	
	@Override
	public void run() {
		// A task that is no longer active is skipped, so a pause after removal, or a repeated
		// pause, sends nothing.
		if (proxy.manager.isRunning(proxy.task)) {
			this.proxy.manager.pausedTasks.put(proxy.task.id, this.proxy.manager.activeTasks.get(proxy.task.id));
			this.proxy.manager.activeTasks.remove(proxy.task.id);			
	        if (proxy.delegate != null) {
	        	proxy.delegate.onPause(task);
	        } else if (proxy.manager.listener != null) {
	        	proxy.manager.listener.onPause(task);
	        }
		}
	}

}
