/*
 * Plain public counters with no logic of their own; whoever owns the jitter buffer increments
 * them.
 */
package com.duowan.mobile.xiaomi.media;

/**
 * Counters of one jitter buffer: what was put and got, and why frames were dropped or not played.
 */
public class JBStat {
	public int putPackets;
	public int getPackets;
	/** frames ignored as late or duplicate */
	public int discardPackets;
	/** frames removed from the head because the ring was full */
	public int discardVoiceNum;
	/** silent frames marked to be skipped */
	public int discardNoVoiceNum;
	public int jbFullTimes;
	public int jbEmptyTimes;
	public int jbMissTimes;
	public int jbPrefetchTimes;
	public int jbRollBackTimes;

	@Override
	public String toString() {
		// Lists every counter on one line for logs; a new field appears here only if it is added
		// by hand.
		return "JBStat put=" + putPackets + " get=" + getPackets + " discard=" + discardPackets
				+ " discardVoice=" + discardVoiceNum + " discardNoVoice=" + discardNoVoiceNum
				+ " full=" + jbFullTimes + " empty=" + jbEmptyTimes + " miss=" + jbMissTimes
				+ " prefetch=" + jbPrefetchTimes + " rollBack=" + jbRollBackTimes;
	}
}
