/*
 * Delivers onStart on the handler thread to the proxy's delegate, falling back to the manager-wide
 * listener; nothing else changes.
 */
package com.xiaomi.channel.common.upload;

class StartNotifier implements Runnable {
	
	final TaskCallbackProxy proxy;
	
	final UploadRecord task;
	
	StartNotifier(TaskCallbackProxy proxy, UploadRecord task) {
		this.proxy = proxy;
		this.task = task;
	}
	
	@Override
	public void run() {
        if (proxy.delegate != null) {
            proxy.delegate.onStart(task);
        } else if (proxy.manager.listener != null) {
        	proxy.manager.listener.onStart(task);
        }
	}

}
