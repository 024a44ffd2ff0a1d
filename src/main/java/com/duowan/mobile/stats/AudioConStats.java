/*
 * Writes eight audio connection counters, each as a short StatCodes tag followed by its int;
 * readBody consumes nothing, so the type only serializes.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;

/**
 * Audio connection stats
 */
public class AudioConStats implements Marshallable {
	
	/**
	 * Eight entries, each a 2-byte tag plus a 4-byte value: 6 × 8 = 48 bytes.
	 */
	public static final int SIZE = (2 + 4) * 8;
	
	public AudioConStats(){
		
	}
	//33
	public int sendCodeRate;
	//34
	public int recvCodeRate;
	//1
	public int pktSendTotal;
	//5
	public int pktDataSendNoDup;
	//6
	public int pktDataSendAll;
	//4
	public int pktRecvTotal;
	//11
	public int pktDataRecvNoDup;
	//12
	public int pktDataRecvAll;

	@Override
	public int bodySize() {
		return SIZE;
	}

	@Override
	public ByteBuffer writeBody(ByteBuffer buffer) {
		// Tags go out in field order 33, 34, 1, 5, 6, 4, 11, 12, not in numeric order, matching
		// the number comment above each field.
		buffer.putShort(StatCodes.SEND_CODE_RATE);
		buffer.putInt(sendCodeRate);
		buffer.putShort(StatCodes.RECV_CODE_RATE);
		buffer.putInt(recvCodeRate);
		buffer.putShort(StatCodes.PKT_SEND_TOTAL);
		buffer.putInt(pktSendTotal);
		
		buffer.putShort(StatCodes.PKT_DATA_SEND_NODUP);
		buffer.putInt(pktDataSendNoDup);
		buffer.putShort(StatCodes.PKT_DATA_SEND_ALL);
		buffer.putInt(pktDataSendAll);
		buffer.putShort(StatCodes.PKT_RECV_TOTAL);
		buffer.putInt(pktRecvTotal);
		
		buffer.putShort(StatCodes.PKT_DATA_RECV_NODUP);
		buffer.putInt(pktDataRecvNoDup);
		buffer.putShort(StatCodes.PKT_DATA_RECV_ALL);
		buffer.putInt(pktDataRecvAll);
		
		return buffer;
	}

	/**
	 * Leaves the buffer position where it was.
	 */
	@Override
	public void readBody(ByteBuffer buffer) {
		// write-only
	}
	
	/**
	 * Log text in three lines: rates, then send counters, then receive counters.
	 */
	@Override
	public String toString() {
		String result = "[AudioConStat] sendCodeRate=" + sendCodeRate + ", recvCodeRate=" + recvCodeRate;
		result += "\n";
		result += "pktSendTotal=" + pktSendTotal + ", pktDataSendNoDup=" + pktDataSendNoDup + ", pktDataSendAll=" + pktDataSendAll;
		result += "\n";
		result += "pktRecvTotal=" + pktRecvTotal + ", pktDataRecvNoDup=" + pktDataRecvNoDup + ", pktDataRecvAll=" + pktDataRecvAll;
		return result;
	}

}
