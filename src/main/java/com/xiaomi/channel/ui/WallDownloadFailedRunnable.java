/*
 * Runs on the UI thread after WallDownloadCallback's onComplete. It refreshes the detail header
 * like the done runnable and logs a failure line.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class WallDownloadFailedRunnable implements Runnable {

	final WallDownloadCallback callback;
	
	WallDownloadFailedRunnable(WallDownloadCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.activity.refreshHeader();
		MyLog.c("下载失败，通知界面刷新");
	}
}
