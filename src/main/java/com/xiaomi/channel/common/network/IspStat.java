/*
 * Holds the running counters for one NetStatsReporter key within one window.
 */
package com.xiaomi.channel.common.network;

class IspStat {
	int count;
	String ispKey;
	int failCount;
	long startTime;
	long totalDurationMs;
	long totalBytes;
	int errorCounts[] = new int[3];
}
