/*
 * Short tags that the stat records write before each int value to label it, so the values must
 * stay distinct. Declaration order does not follow numeric order, and each TYPE_n constant holds
 * the value n.
 */
package com.duowan.mobile.stats;

public class StatCodes {
	
	/**
	 * 36 is written by PlayStat together with ASM_QUEUE_LEN 35.
	 */
	public static final short JITTER_LEN = 36;
	
	public static final short TYPE_37 = 37;
	public static final short TYPE_38 = 38;
	public static final short TYPE_39 = 39;
	public static final short TYPE_40 = 40;
	public static final short TYPE_41 = 41;
	public static final short TYPE_42 = 42;
	public static final short TYPE_43 = 43;
	public static final short TYPE_44 = 44;
	public static final short TYPE_45 = 45;
	public static final short TYPE_46 = 46;
	public static final short TYPE_47 = 47;
	public static final short TYPE_48 = 48;
	
	/**
	 * 61–67 are written by CallStat (63–66) and MiscStat (61, 62, 67).
	 */
	public static final short PROCESS_CPU = 61;
	public static final short PROCESS_MEM = 62;
	public static final short SEND_BYTES = 63;
	public static final short RECV_BYTES = 64;
	public static final short CALL_TIME = 65;
	public static final short CONNECT_TIME = 66;
	public static final short NET_TYPE = 67;
	
	public static final short TYPE_68 = 68;
	public static final short TYPE_69 = 69;
	public static final short TYPE_70 = 70;
	public static final short TYPE_71 = 71;
	
	/**
	 * AudioConStats writes 1, 4, 5, 6, 11 and 12 from this run.
	 */
	public static final short PKT_SEND_TOTAL = 1;
	public static final short TYPE_2 = 2;
	public static final short TYPE_3 = 3;
	public static final short PKT_RECV_TOTAL = 4;
	public static final short PKT_DATA_SEND_NODUP = 5;
	public static final short PKT_DATA_SEND_ALL = 6;
	public static final short TYPE_7 = 7;
	public static final short TYPE_8 = 8;
	public static final short TYPE_9 = 9;
	public static final short TYPE_10 = 10;
	public static final short PKT_DATA_RECV_NODUP = 11;
	public static final short PKT_DATA_RECV_ALL = 12;
	
	/**
	 * PlayStat writes 20–22 before 35 and 36.
	 */
	public static final short PLAYED = 20;
	public static final short LOSS = 21;
	public static final short DISCARD = 22;
	
	public static final short TYPE_25 = 25;
	public static final short TYPE_26 = 26;
	public static final short TYPE_27 = 27;
	public static final short TYPE_28 = 28;
	public static final short TYPE_29 = 29;
	public static final short TYPE_30 = 30;
	public static final short TYPE_31 = 31;
	public static final short TYPE_32 = 32;
	
	/**
	 * AudioConStats writes 33 and 34 first in its body.
	 */
	public static final short SEND_CODE_RATE = 33;
	public static final short RECV_CODE_RATE = 34;
	public static final short ASM_QUEUE_LEN = 35;

}
