/*
 * Reports one group's zip transfer to the panel. Progress goes to that group's bar and, when the
 * group is the shown category, to the status text. Start, message and complete callbacks each hide
 * that bar; a message also reloads the shown category, and completion marks the panel
 * DOWNLOAD_FAILED.
 */
package com.xiaomi.channel.common.smiley;

class GroupDownloadListener extends SmileyFileDeleter {
	final AnimEmojiPanel panel;
	public GroupDownloadListener(AnimEmojiPanel panel, int group) {
		this.panel = panel;
		setType(group);
	}

	private void hideProgress(final int group) {
		panel.getView().post(new ProgressVisibilityUpdater(this, group));
	}

	@Override
	public void onStart2() {
		hideProgress(this.type);
	}

	@Override
	public void onProgress(long progress, long max) {
		// Progress 512 of 2048 gives 25. A max of zero does not throw: float division gives NaN,
		// cast to 0, or infinity, cast to Integer.MAX_VALUE.
		int percent = (int) ((float) progress / max * 100);

		// 把zip的下载进度单独显示出来
		switch (this.type) {
			case 16:
				panel.firstProgress.setMax(100);
				panel.firstProgress.setProgress(percent);
				break;
			case 9:
				panel.secondProgress.setMax(100);
				panel.secondProgress.setProgress(percent);
				break;
			case 17:
				panel.thirdProgress.setMax(100);
				panel.thirdProgress.setProgress(percent);
				break;
		}
		// Only the category on screen gets the text update, posted to the text view; groups other
		// than 16, 9 and 17 have no bar and get only this.
		if (this.type == panel.currentCategory) {
			panel.errorText.post(new ProgressTextUpdater(this, percent));
		}
	}

	@Override
	public void onMessage(String msg) {
		super.onMessage(msg);
		hideProgress(this.type);
		// 只加载当前显示的分类
		if (this.type == panel.currentCategory) {
			panel.setCategory(this.type);
		}
	}

	@Override
	public void onComplete() {
		hideProgress(this.type);
		AnimEmojiPanel.setDownloadState(panel, SmileyDownloadState.DOWNLOAD_FAILED);
	}
}
