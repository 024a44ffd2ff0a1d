package com.duowan.mobile.transport;

import com.duowan.mobile.net.Packet2;

/**
 * Per-frame send state, mutated under the SendWindow locks.
 */
public class WindowEntry {
	public Packet2 frame;
	public int resendCount;
	public long lastSendTime;
	public boolean delayed;
}
