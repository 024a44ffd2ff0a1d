/*
 * Callback that receives a slice of a byte buffer, with its sample rate, uid and fec flag.
 */
package com.duowan.mobile.xiaomi.media;

public interface DataListener {
	void onData(byte[] data, int offset, int length, int sampleRate, int uid, boolean fec);
}
