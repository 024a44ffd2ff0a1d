/*
 * Transfer listener for a wall download. It ignores start and progress. onMessage posts
 * WallDownloadDoneRunnable to the UI thread, and onComplete posts WallDownloadFailedRunnable; both
 * refresh the detail header.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.network.TransferListener;

class WallDownloadCallback implements TransferListener {

	final WallDetailActivity activity;
	
	WallDownloadCallback(WallDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onStart2() {
    	
    }
	
	@Override
    public void onProgress(long received, long total) {
    	
    }
	
	@Override
    public void onMessage(String message) {
		activity.runOnUiThread(new WallDownloadDoneRunnable(this));
    }
	
	@Override
    public void onComplete() {
		activity.runOnUiThread(new WallDownloadFailedRunnable(this));
    }
}
