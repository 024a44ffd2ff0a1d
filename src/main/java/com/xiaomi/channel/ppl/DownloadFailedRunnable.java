/*
 * Posted on the list item's uiHandler by ListItemDownloadCallback.onComplete; it refreshes the
 * host adapter so rows rebind from the cursor, then logs.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.common.utils.MyLog;

class DownloadFailedRunnable implements Runnable{
	final ListItemDownloadCallback callback;
	
	DownloadFailedRunnable(final ListItemDownloadCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void run() {
		this.callback.listItem.host.notifyDataSetChanged();
		MyLog.info("下载失败，通知界面刷新");
	}
}
