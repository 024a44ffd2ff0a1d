/*
 * Writes network type, process CPU and process memory as three tagged entries (short tag, int
 * value); there is no read side.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;

public class MiscStat implements Marshallable {
	
	/**
	 * Three entries of 2 + 4 bytes, 18 in all, which must match the three puts in writeBody.
	 */
	public static final int SIZE = 2 + 4 + 2 + 4 + 2 + 4;
	
	public int netType;

	public int processCpu;
	
	public int processMem;

	@Override
	public int bodySize() {
		return SIZE;
	}

	@Override
	public ByteBuffer writeBody(ByteBuffer buffer) {
		buffer.putShort(StatCodes.NET_TYPE);
		buffer.putInt(netType);
		buffer.putShort(StatCodes.PROCESS_CPU);
		buffer.putInt(processCpu);
		buffer.putShort(StatCodes.PROCESS_MEM);
		buffer.putInt(processMem);
		return buffer;
	}

	@Override
	public void readBody(ByteBuffer buffer) {
		// write-only
	}
	
	@Override
	public String toString() {
		String result = "[MiscStat] netType=" + netType + ", processCpu=" + processCpu + ", processMem=" + processMem;
		return result;
	}
	

}
