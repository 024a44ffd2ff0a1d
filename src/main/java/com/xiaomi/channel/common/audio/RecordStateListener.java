/*
 * Callbacks take no arguments; implementations learn only that recording began or ended.
 */
package com.xiaomi.channel.common.audio;

/**
 * Told when any recorder starts and when it has stopped.
 */
public interface RecordStateListener {
	public void onRecordStart();

	public void onRecordStop();
}
