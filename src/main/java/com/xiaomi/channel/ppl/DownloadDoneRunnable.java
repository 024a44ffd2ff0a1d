/*
 * Posted on the list item's uiHandler by ListItemDownloadCallback.onMessage; it refreshes the host
 * adapter, which also clears its item cache, then logs.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadDoneRunnable implements Runnable{
	final ListItemDownloadCallback callback;
	DownloadDoneRunnable(final ListItemDownloadCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		this.callback.listItem.host.notifyDataSetChanged();
		MyLog.info("下载完毕，通知界面刷新");
	}
}
