/*
 * Transfer listener for a list item's download that ignores start and progress. Both onMessage and
 * onComplete post a runnable to the item's uiHandler, so the refresh of the host adapter runs on
 * that handler's thread rather than the caller's.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.common.network.TransferListener;

class ListItemDownloadCallback implements TransferListener {

	final PPLComposeListItemLL listItem;
	
	ListItemDownloadCallback(final PPLComposeListItemLL item){
		this.listItem = item;
	}
	@Override
	public void onStart2() {
	}

	@Override
	public void onProgress(long progress, long maxProgress) {
	}

	@Override
	public void onMessage(String msg) {
		this.listItem.uiHandler.post(new DownloadDoneRunnable(this));
	}

	@Override
	public void onComplete() {
		this.listItem.uiHandler.post(new DownloadFailedRunnable(this));
	}
}
