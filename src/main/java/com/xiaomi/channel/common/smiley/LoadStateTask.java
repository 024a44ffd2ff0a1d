/*
 * Works out a group's download state off the main thread and applies it only if that group is
 * still the selected category. A COMPLETE group refreshes the panel and switches the adapter to
 * the cached group, and any other state is passed to the panel for display.
 */
package com.xiaomi.channel.common.smiley;

import android.os.AsyncTask;

class LoadStateTask extends AsyncTask<Integer, Object, SmileyDownloadState> {
	private int group;
	final AnimEmojiPanel panel;

	LoadStateTask(AnimEmojiPanel panel) {
		this.panel = panel;
	}

	protected SmileyDownloadState loadState(Integer... params) {
		// Only the first argument is used; it is kept for the later check against the current
		// category.
		group = params[0];
		return AnimemojiManager.getGroupState(panel.getContext(), group);
	}

	protected void applyState(SmileyDownloadState state) {
		super.onPostExecute(state);
		// 回来以后如果没选中，就不给真实的回复
		if (group == panel.currentCategory) {
			if (state == SmileyDownloadState.COMPLETE) {
				panel.postRefresh();
				panel.adapter.setSource(EmojiSource.SDCARD, panel.currentCategory);
			} else {
				AnimEmojiPanel.setDownloadState(panel, state);
			}
		}
	}

	@Override
	protected SmileyDownloadState doInBackground(Integer... params) {
		return loadState(params);
	}

	@Override
	protected void onPostExecute(SmileyDownloadState result) {
		applyState(result);
	}
}
