/*
 * UI-thread step run when a transfer starts. It redraws the owner's layout for its attachment.
 */
package com.xiaomi.channel.util;

class StartAudioPlayRunnable implements Runnable {

	final AudioPlayCallback owner;

	StartAudioPlayRunnable(AudioPlayCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.layout.showAttachment(owner.attachment);
	}
}
