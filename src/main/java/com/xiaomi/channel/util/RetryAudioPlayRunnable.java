/*
 * UI-thread step run when a transfer completes. It redraws the owner's layout for its attachment.
 */
package com.xiaomi.channel.util;

class RetryAudioPlayRunnable implements Runnable {

	final AudioPlayCallback owner;

	RetryAudioPlayRunnable(AudioPlayCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.layout.showAttachment(owner.attachment);
	}
}
