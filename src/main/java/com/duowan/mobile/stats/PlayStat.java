/*
 * Five playback counters serialized as tagged entries, a short StatCodes tag and then an int each;
 * readBody is empty, so the type is write-only.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;

public class PlayStat implements Marshallable {
	
	/**
	 * 2*3 + 2*2 + 5*4 = 30 bytes, the same as five entries of 2 + 4.
	 */
	public static final int SIZE = 2 * 3 + 2 * 2 + 5 * 4;
	
	public PlayStat() {
		
	}
	
	/**
	 * Sets all five fields; the no-argument constructor leaves them at zero.
	 */
	public PlayStat(int played, int loss, int discard, int asmQueueLen, int jitterLen) {
		this.played = played;
		this.loss = loss;
		this.discard = discard;
		this.asmQueueLen = asmQueueLen;
		this.jitterLen = jitterLen;
	}

	public int played;
	public int loss;
	public int discard;
	
	public int asmQueueLen;
	public int jitterLen;

	@Override
	public int bodySize() {
		return SIZE;
	}

	@Override
	public ByteBuffer writeBody(ByteBuffer buffer) {
		// Wire order is tags 20, 21, 22, 35, 36.
		buffer.putShort(StatCodes.PLAYED);
		buffer.putInt(played);
		buffer.putShort(StatCodes.LOSS);
		buffer.putInt(loss);
		buffer.putShort(StatCodes.DISCARD);
		buffer.putInt(discard);
		
		buffer.putShort(StatCodes.ASM_QUEUE_LEN);
		buffer.putInt(asmQueueLen);
		buffer.putShort(StatCodes.JITTER_LEN);
		buffer.putInt(jitterLen);
		
		return buffer;
	}

	@Override
	public void readBody(ByteBuffer buffer) {
		// write-only
	}
	
	@Override
	public String toString() {
		String result = "[PlayStat] played=" + played + ", loss=" + loss + ", discard=" + discard 
				+ ", asmQueueLen=" + asmQueueLen + ", jitterLen=" + jitterLen;
		return result;
	}

}
