/*
 * Routes media library log lines into MyLog, at info level in debug builds and warn level
 * otherwise.
 */
package com.xiaomi.channel.data;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.utils.MyLog;

final class VideoSdkLogger implements com.duowan.mobile.xiaomi.videosdk.LogHandle {
	@Override
	public void onLog(String msg) {
		if (BuildSettings.IS_DEBUG) {
			MyLog.info(msg);
		} else {
			MyLog.warn(msg);
		}
	}
}
