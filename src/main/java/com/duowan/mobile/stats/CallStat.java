/*
 * Writes four call totals as tagged entries, a short StatCodes tag and then an int; readBody
 * consumes nothing, so the type is write-only.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;

public class CallStat implements Marshallable {
	
	/**
	 * Four entries of 2 + 4 bytes: 2*4 + 4*4 = 24.
	 */
	public static final int SIZE = 2 * 4 + 4 * 4;

	public int sendBytes;
	public int recvBytes;
	
	public int callTime;
	public int connectTime;
	
	@Override
	public int bodySize() {
		return SIZE;
	}
	
	/**
	 * Order on the wire is tags 63, 64, 65, 66.
	 */
	@Override
	public ByteBuffer writeBody(ByteBuffer buffer) {
		buffer.putShort(StatCodes.SEND_BYTES);
		buffer.putInt(sendBytes);
		buffer.putShort(StatCodes.RECV_BYTES);
		buffer.putInt(recvBytes);
		
		buffer.putShort(StatCodes.CALL_TIME);
		buffer.putInt(callTime);
		buffer.putShort(StatCodes.CONNECT_TIME);
		buffer.putInt(connectTime);
		return buffer;
	}

	@Override
	public void readBody(ByteBuffer buffer) {
		// write-only
	}

	@Override
	public String toString() {
		String result = "[CallStat] sendBytes=" + sendBytes + ", recvBytes=" + recvBytes + ", callTime=" + callTime + ", connectTime=" + connectTime;
		return result;
	}
}
