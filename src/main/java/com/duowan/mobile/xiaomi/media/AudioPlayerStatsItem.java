/*
 * Plain public-field holder with no logic, one per uid.
 */
package com.duowan.mobile.xiaomi.media;

/**
 * Packet counts of one sender's player for one report period.
 */
public class AudioPlayerStatsItem {
	public int uid;
	public int missingPackage;
	public int normalPackage;
}
