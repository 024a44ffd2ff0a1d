/*
 * Runs on the UI thread after WallDownloadCallback receives a message. It refreshes the detail
 * header and writes a log line.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.MyLog;

class WallDownloadDoneRunnable implements Runnable {

	final WallDownloadCallback callback;
	
	WallDownloadDoneRunnable(WallDownloadCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.activity.refreshHeader();
		MyLog.c("下载完毕，通知界面刷新");
	}
}
