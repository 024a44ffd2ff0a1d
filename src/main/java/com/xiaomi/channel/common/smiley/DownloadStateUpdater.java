/*
 * Runnable that shows the panel's status text, fading it in if it is hidden, then sets its content
 * and click handling from one download state. DOWNLOADING attaches a progress listener to the
 * current category's transfer and makes the text a retry target. NOT_DOWNLOADED, INCOMPLETE and
 * DOWNLOAD_FAILED set a message and call bindRetry, and any other state asks the panel to refresh.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

import com.xiaomi.channel.common.ResourceIds;

class DownloadStateUpdater implements Runnable {
	final AnimEmojiPanel panel;
	final SmileyDownloadState state;

	DownloadStateUpdater(AnimEmojiPanel panel, SmileyDownloadState state) {
		this.panel = panel;
		this.state = state;
	}

	@Override
	public void run() {
		if (!panel.errorText.isShown()) {
			panel.errorText.setVisibility(View.VISIBLE);
			panel.errorText.startAnimation(panel.fadeIn);
		}

		if (state == SmileyDownloadState.DOWNLOADING) {
			AnimemojiManager.downloadGroupZip(panel.getContext(), panel.currentCategory, new GroupDownloadListener(panel, panel.currentCategory));
			panel.errorText.setOnClickListener(new RetryClickListener(this));
		} else if (state == SmileyDownloadState.NOT_DOWNLOADED) {
			panel.errorText.setText(ResourceIds.animemojiNotDownloaded);
			panel.bindRetry();
		} else if (state == SmileyDownloadState.INCOMPLETE) {
			panel.errorText.setText(ResourceIds.animemojiNotDownloaded);
			panel.bindRetry();
		} else if (state == SmileyDownloadState.DOWNLOAD_FAILED) {
			panel.errorText.setText(ResourceIds.animemojiDownloadFailed);
			panel.bindRetry();
		} else {// complete
			panel.postRefresh();
		}
	}
}
