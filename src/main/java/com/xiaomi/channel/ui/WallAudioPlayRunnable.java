/*
 * Runs on the UI thread when WallAudioCallback starts a transfer, and redraws the attachment in
 * its layout.
 */
package com.xiaomi.channel.ui;

class WallAudioPlayRunnable implements Runnable {

	final WallAudioCallback callback;
	
	WallAudioPlayRunnable(WallAudioCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.layout.showAttachment(callback.attachment);
	}
}
