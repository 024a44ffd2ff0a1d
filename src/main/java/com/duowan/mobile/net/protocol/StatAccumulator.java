/*
 * A 60-byte record of link statistics that serializes itself and also supports the Poolable
 * arithmetic, so ObjectPool can keep a running sum of samples and divide it into an average.
 * writeBody and readBody use one fixed field order, and addTo, subtractFrom and divideInto each
 * touch every field.
 */
package com.duowan.mobile.net.protocol;

import com.duowan.mobile.net.Marshallable;
import com.duowan.mobile.stats.Poolable;

import java.nio.ByteBuffer;

public class StatAccumulator implements Poolable<StatAccumulator>, Marshallable {
	/**
	 * There are 8 floats and 7 ints at 4 bytes each, so 15 × 4 = 60; a new field must be added
	 * here and in both serialization methods.
	 */
	public static final int SIZE = 60;
	
	public float sendRate;
	public float recvRate;
	public int sendCount;
	public int recvCount;
	
	public float lossRatio;
	public float delayMean;
	public float delayVar;
	public float jitter;
	
	public float qualityScore;
	public float trendValue;
	
	public int pktCount;
	public int pktDupCount;
	
	public int pktDataCount;
	public int pktDataDupCount;
	public int pktLostCount;
	
	@Override
	public int bodySize() {
		return SIZE;
	}

	/**
	 * This order is the wire layout, and readBody relies on it being identical.
	 */
	@Override
	public ByteBuffer writeBody(ByteBuffer buffer) {
		buffer.putFloat(sendRate);
		buffer.putFloat(recvRate);
		buffer.putInt(sendCount);
		buffer.putInt(recvCount);
		
		buffer.putFloat(lossRatio);
		buffer.putFloat(delayMean);
		buffer.putFloat(delayVar);
		buffer.putFloat(jitter);
		
		buffer.putFloat(qualityScore);
		buffer.putFloat(trendValue);
		
		buffer.putInt(pktCount);
		buffer.putInt(pktDupCount);
		buffer.putInt(pktDataCount);
		buffer.putInt(pktDataDupCount);
		buffer.putInt(pktLostCount);
		return buffer;
	}

	/**
	 * Needs at least 60 remaining bytes, or ByteBuffer throws BufferUnderflowException partway
	 * through.
	 */
	@Override
	public void readBody(ByteBuffer buffer) {
		sendRate = buffer.getFloat();
		recvRate = buffer.getFloat();
		sendCount = buffer.getInt();
		recvCount = buffer.getInt();
		
		lossRatio = buffer.getFloat();
		delayMean = buffer.getFloat();
		delayVar = buffer.getFloat();
		jitter = buffer.getFloat();
		
		qualityScore = buffer.getFloat();
		trendValue = buffer.getFloat();
		
		pktCount = buffer.getInt();
		pktDupCount = buffer.getInt();
		pktDataCount = buffer.getInt();
		pktDataDupCount = buffer.getInt();
		pktLostCount = buffer.getInt();
	}

	/**
	 * Writes this divided by count into out and leaves this unchanged. Floats divide exactly and
	 * ints truncate: pktCount 7 over count 2 gives 3. A count of 0 turns the first two floats into
	 * infinity or NaN, then throws ArithmeticException at sendCount.
	 */
	@Override
	public void divideInto(int count, StatAccumulator out) {
		out.sendRate = sendRate / count;
		out.recvRate = recvRate / count;
		out.sendCount = sendCount / count;
		out.recvCount = recvCount / count;
		
		out.lossRatio = lossRatio / count;
		out.delayMean = delayMean / count;
		out.delayVar = delayVar / count;
		out.jitter = jitter / count;

		out.qualityScore = qualityScore / count;
		out.trendValue = trendValue / count;
		
		out.pktCount = pktCount / count;
		out.pktDupCount = pktDupCount / count;
		out.pktDataCount = pktDataCount / count;
		out.pktDataDupCount = pktDataDupCount / count;
		out.pktLostCount = pktLostCount / count;
	}

	/**
	 * Adds each field into out; ObjectPool uses it to fold a pushed sample into its sum.
	 */
	@Override
	public void addTo(StatAccumulator out) {
		out.sendRate += sendRate;
		out.recvRate += recvRate;
		out.sendCount += sendCount;
		out.recvCount += recvCount;
		
		out.lossRatio += lossRatio;
		out.delayMean += delayMean;
		out.delayVar += delayVar;
		out.jitter += jitter;
		
		out.qualityScore += qualityScore;
		out.trendValue += trendValue;
		
		out.pktCount += pktCount;
		out.pktDupCount += pktDupCount;
		out.pktDataCount += pktDataCount;
		out.pktDataDupCount += pktDataDupCount;
		out.pktLostCount += pktLostCount;
	}

	/**
	 * Inverse of addTo, used to take an evicted sample back out of the sum.
	 */
	@Override
	public void subtractFrom(StatAccumulator out) {
		out.sendRate -= sendRate;
		out.recvRate -= recvRate;
		out.sendCount -= sendCount;
		out.recvCount -= recvCount;
		
		out.lossRatio -= lossRatio;
		out.delayMean -= delayMean;
		out.delayVar -= delayVar;
		out.jitter -= jitter;

		out.qualityScore -= qualityScore;
		out.trendValue -= trendValue;
		
		out.pktCount -= pktCount;
		out.pktDupCount -= pktDupCount;
		out.pktDataCount -= pktDataCount;
		out.pktDataDupCount -= pktDataDupCount;
		out.pktLostCount -= pktLostCount;
	}

	/**
	 * Zeroes every field so the object can start a new running sum.
	 */
	@Override
	public void reset() {
		sendRate = 0;
		recvRate = 0;
		sendCount = 0;
		recvCount = 0;
		
		lossRatio = 0;
		delayMean = 0;
		delayVar = 0;
		jitter = 0;
		
		qualityScore = 0;
		trendValue = 0;
		
		pktCount = 0;
		pktDupCount = 0;
		pktDataCount = 0;
		pktDataDupCount = 0;
		pktLostCount = 0;
	}

}
