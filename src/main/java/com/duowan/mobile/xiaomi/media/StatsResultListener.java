/*
 * Callback that receives a MediaStatsItem result tagged with a from value.
 */
package com.duowan.mobile.xiaomi.media;

public interface StatsResultListener {
	public void onResult(int from, MediaStatsItem item);
}
