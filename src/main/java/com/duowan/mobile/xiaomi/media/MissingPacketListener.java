/*
 * Callback that is told the number of a packet that is missing.
 */
package com.duowan.mobile.xiaomi.media;

public interface MissingPacketListener {
	void missingPacket(int packetNumber);
}
