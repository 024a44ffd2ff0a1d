/*
 * Relays auto-download events to every listener in XmppMessageProcessor's static progressListeners
 * list. The processor gives each AutoDownloadTask it starts a new instance of this class. Per-byte
 * onProgress calls are not passed on.
 */
package com.xiaomi.channel.service.ReceiveHandler;

import com.xiaomi.channel.common.network.TransferListener;

/*
 * 自动下载的进度，转发给已注册的监听者
 */
public class XmppMessageProcessor$AutoDownloadProgress implements TransferListener {
	final XmppMessageProcessor processor;
	public XmppMessageProcessor$AutoDownloadProgress(XmppMessageProcessor processor) {
    	super();
    	this.processor = processor;
    }
	@Override
    public void onStart2() {
    	// Listeners run synchronously, in list order, on whichever thread reports the event.
    	for (TransferListener listener : XmppMessageProcessor.progressListeners) {
            listener.onStart2();
		}
    	
    }

	@Override
    public void onProgress(long currentSize, long totalSize) {
    }

	@Override
    public void onMessage(String msg) {
		for (TransferListener listener : XmppMessageProcessor.progressListeners) {
            listener.onMessage(msg);
		}
    }

	@Override
    public void onComplete() {
    	for (TransferListener listener : XmppMessageProcessor.progressListeners) {
            listener.onComplete();
		}
    }
    	
}
