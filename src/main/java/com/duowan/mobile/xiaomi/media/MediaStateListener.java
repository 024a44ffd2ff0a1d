/*
 * Callback that reports a source state int and whether an FEC error occurred.
 */
package com.duowan.mobile.xiaomi.media;

public interface MediaStateListener {
	void onState(int from, int sourceState, boolean hasFecError);
}
