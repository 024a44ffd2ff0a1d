/*
 * Plain public-field holder with no logic; ip and the two ports name the server, and the byte and
 * voice counts are filled per period.
 */
package com.duowan.mobile.xiaomi.media;

/**
 * Statistics of one connector for one report period; rttMS and rttRS are -1 without a sample.
 */
public class ConnectionStatsItem {
	public int ip;
	public int tcpPort;
	public int udpPort;
	public boolean udpConnected;
	public int tcpBytesRead;
	public int tcpBytesWrite;
	public int udpBytesRead;
	public int udpBytesWrite;
	public int rttMS;
	public int rttRS;
	public int ulVoiceSendCount;
	public int ulVoiceRecvCount;
	public int peroidVoiceResentCount;
	public int peroidVoiceSendCount;
}
