/*
 * Callback that receives recorded byte data with a warn flag, or is told of a record error.
 */
package com.duowan.mobile.xiaomi.media;

public interface RecordListener {
	void onRecordData(byte[] data, boolean warn);
	void onRecordError();
}
