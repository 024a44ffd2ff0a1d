/*
 * A Runnable that only calls back into its owner's addCaptureBuffer.
 */
package com.duowan.mobile.xiaomi.videosdk;

/**
 * Posted by addCaptureBuffer when the next encode slot is not yet due; tries again then.
 */
class CaptureRetry implements Runnable {
	final YYVideo owner;

	CaptureRetry(YYVideo owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.addCaptureBuffer();
	}
}
