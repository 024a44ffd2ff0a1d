/*
 * Callback that reports a from value paired with a peer int.
 */
package com.duowan.mobile.xiaomi.media;

public interface PairListener {
	void onPair(int from, int peer);
}
