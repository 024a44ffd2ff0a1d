/*
 * Delivers one progress percentage on the handler thread, to the proxy's delegate if set or else
 * to the manager-wide listener; no bookkeeping changes.
 */
package com.xiaomi.channel.common.upload;

class ProgressNotifier implements Runnable {
	
	final TaskCallbackProxy proxy;
	
	final UploadRecord task;
	
	final int progress;
	
	ProgressNotifier(TaskCallbackProxy proxy, UploadRecord task, int progress) {
		this.proxy = proxy;
		this.task = task;
		this.progress = progress;
	}
	
	@Override
	public void run() {
        if (proxy.delegate != null) {
        	proxy.delegate.onProgress(task, progress);
        } else if (proxy.manager.listener != null) {
        	proxy.manager.listener.onProgress(task, progress);
        }
	}

}
