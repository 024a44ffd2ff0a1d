/*
 * Holds one reporting period's per-connector and per-player statistics and reduces them to the
 * single numbers of a report. Counts and byte totals are plain int sums over the lists, with TCP
 * and UDP added together for bytes. The two RTT getters skip items whose value is -1 and use
 * integer division. The lists are public and filled from outside; the getters only read them.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One statistics report: the period length, and an item per connector and per player. The getters
 * sum or average the items as YYMedia reads them: averages are -1 when no item has a sample.
 */
public class MediaStatsItem {
	public long timespan;
	public List<ConnectionStatsItem> mConnectStatsItem = new ArrayList<ConnectionStatsItem>();
	public List<AudioPlayerStatsItem> mAudioPlayerStatsItem = new ArrayList<AudioPlayerStatsItem>();

	public int getAvgRttMS() {
		int total = 0;
		int count = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			// -1 marks an item with no sample; for example items 100, -1 and 51 average to 151 / 2
			// = 75.
			if (item.rttMS != -1) {
				total += item.rttMS;
				count++;
			}
		}
		// An empty list, or one holding only -1 values, gives -1 instead of dividing by zero.
		return count == 0 ? -1 : total / count;
	}

	public int getAvgRTTRS() {
		int total = 0;
		int count = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			if (item.rttRS != -1) {
				total += item.rttRS;
				count++;
			}
		}
		return count == 0 ? -1 : total / count;
	}

	public int getMissingPackage() {
		int total = 0;
		for (AudioPlayerStatsItem item : mAudioPlayerStatsItem) {
			total += item.missingPackage;
		}
		return total;
	}

	public int getNormalPackage() {
		int total = 0;
		for (AudioPlayerStatsItem item : mAudioPlayerStatsItem) {
			total += item.normalPackage;
		}
		return total;
	}

	public int getBytesRead() {
		int total = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			// Each connector's TCP and UDP bytes count together.
			total += item.tcpBytesRead + item.udpBytesRead;
		}
		return total;
	}

	public int getBytesWrite() {
		int total = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			total += item.tcpBytesWrite + item.udpBytesWrite;
		}
		return total;
	}

	/**
	 * The connectors' addresses, "ip:tcpPort/udpPort" each, separated by ";".
	 */
	public String getIpList() {
		StringBuilder sb = new StringBuilder();
		for (ConnectionStatsItem item : mConnectStatsItem) {
			// The separator goes before every item but the first, so one connector gives no ";"
			// and an empty list gives an empty string.
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(Utils.intToIpString(item.ip)).append(":").append(item.tcpPort).append("/").append(item.udpPort);
		}
		return sb.toString();
	}

	public int getULVoiceSentCount() {
		int total = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			total += item.ulVoiceSendCount;
		}
		return total;
	}

	public int getULVoiceRecvCount() {
		int total = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			total += item.ulVoiceRecvCount;
		}
		return total;
	}

	public int getVoicePeroidSentCount() {
		int total = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			total += item.peroidVoiceSendCount;
		}
		return total;
	}

	public int getVoicePeroidResentCount() {
		int total = 0;
		for (ConnectionStatsItem item : mConnectStatsItem) {
			total += item.peroidVoiceResentCount;
		}
		return total;
	}
}
