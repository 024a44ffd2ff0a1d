/*
 * Holds a video frame's seq, type, flags and size, either set directly or read from a
 * TransportPacket's sessionId, version, priority and payload.
 */
package com.duowan.mobile.codec;

import com.duowan.mobile.net.TransportPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VideoFrame {
	public static final byte FRAME_TYPE_0 = 0;
	public static final byte FRAME_TYPE_1 = 1;
	public static final byte FRAME_TYPE_2 = 2;
	public static final byte FRAME_TYPE_3 = 3;
	
	public static final byte FLAG_0 = 0;
	public static final byte FLAG_1 = 1;
	public static final byte FLAG_2 = 2;
	
	public static final int HEADER_SIZE = 4;
	
	public int seq;
	public byte type;
	public int size;
	public byte flags;
	public int keyFlag = 0;

	public ByteBuffer data;

	public VideoFrame(int seq, byte type) {
		this.seq = seq;
		this.type = type;
		size = 0;
		flags = 0;
		data = null;
	}
	
	public VideoFrame(TransportPacket packet) {
		seq = packet.sessionId;
		type = packet.getVersion();
		flags = packet.priority;
		
		// Reads the 4 bytes at the payload's position as a little-endian size and moves past them;
		// this also changes the payload buffer's byte order for later readers.
		packet.payloadBuffer.order(ByteOrder.LITTLE_ENDIAN);
		size = packet.payloadBuffer.getInt();

        if (packet.isAckRequest()) {
            keyFlag = 1;
        }
	}

	@Override
	public String toString() {
		return "[video_frame]seq=" + seq + ",type=" + type;
	}
}
