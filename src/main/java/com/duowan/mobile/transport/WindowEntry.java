/*
 * Mutable per-frame state SendWindow keeps: packet, resends, last resend time, ack flag.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.net.TransportPacket;

public class WindowEntry {
	public TransportPacket frame;
	public int resendCount;
	public long lastSendTime;
	public boolean delayed;
}
