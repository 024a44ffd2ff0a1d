/*
 * A single-method callback that gets each forwarded line as a plain string.
 */
package com.duowan.mobile.xiaomi.videosdk;

/**
 * Receives the media library's error log lines, as YYLogger forwards them.
 */
public interface LogHandle {
	void onLog(String msg);
}
