/*
 * All state is guarded by the instance's monitor. The one static instance is what both the pushing
 * and the popping side reach through inst().
 */
package com.duowan.mobile.xiaomi.videosdk;

import java.nio.ByteBuffer;

/**
 * Hands decoded frames from the video service to YYVideo without putting the pixels in a Message:
 * the sender pushes a frame and then sends message 6001, the receiver pops it and calls
 * finishedReading once it has copied it. One frame is held at a time; a push while the previous
 * frame is still being read waits for finishedReading.
 */
public class RawVideoMemory {
	private static RawVideoMemory instance = new RawVideoMemory();

	private byte[] data = null;
	private boolean reading = false;

	public static RawVideoMemory inst() {
		return instance;
	}

	/**
	 * Copies the bytes between the buffer's position and limit; the buffer itself is left as it
	 * was.
	 */
	public synchronized void pushData(ByteBuffer frame) {
		// The loop rechecks the flag after every wake-up, since notifyAll wakes all waiters and
		// waits can end spuriously.
		while (reading) {
			try {
				wait();
			} catch (InterruptedException e) {
				// If interrupted while waiting, the method returns without storing the new frame,
				// so the previous data stays.
				return;
			}
		}
		// The copy lets the caller reuse its buffer as soon as pushData returns.
		byte[] copy = new byte[frame.remaining()];
		frame.duplicate().get(copy);
		data = copy;
	}

	/**
	 * The frame pushed last; it is not replaced until finishedReading.
	 */
	public synchronized byte[] popData() {
		// Sets reading even when data is null. Every pop must therefore be followed by
		// finishedReading or release, or the next push waits forever.
		reading = true;
		return data;
	}

	public synchronized void finishedReading() {
		reading = false;
		notifyAll();
	}

	/**
	 * Drops the held frame and lets a waiting push go on.
	 */
	public synchronized void release() {
		data = null;
		reading = false;
		notifyAll();
	}
}
