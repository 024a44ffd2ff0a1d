/*
 * Fetches one group's detail and steers the panel by the result. Before running it marks the panel
 * DOWNLOADING. In the background it uses the cached detail or asks the server, noting any IO or
 * smiley error. Back on the main thread it saves the detail; if all gif files are present it
 * refreshes the category, otherwise it loads the page and shows progress, and on an error or null
 * result it reports DOWNLOAD_FAILED.
 */
package com.xiaomi.channel.common.smiley;

import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.channel.common.smiley.model.SmileyException;
import com.xiaomi.channel.common.smiley.model.SmileyItem;
import com.xiaomi.channel.common.smiley.model.SmileyPack;

import java.io.IOException;
import java.util.List;

class LoadEmojisTask extends AsyncTask<Integer, Object, Pair<SmileyItem, List<SmileyPack>>> {
	// 真正判断网络请求成功不能靠result，result可能没取到，但是并没有exception

	final AnimEmojiPanel panel;
	private int group;
	/**
	 * Starts true and is cleared only by a caught exception, which is why applyEmojis also checks
	 * the result for null.
	 */
	private boolean loaded = true;

	LoadEmojisTask(AnimEmojiPanel panel) {
		this.panel = panel;
	}

	protected Pair<SmileyItem, List<SmileyPack>> loadEmojis(Integer... groups) {
		// Only the first group id passed to execute is used, and it is kept for the main-thread
		// callback.
		group = groups[0];
		Pair<SmileyItem, List<SmileyPack>> pair = AnimemojiManager.getCachedGroup(panel.getContext(), group);
		if (pair == null) {
			try {
				pair = SmileyRequests.fetchGroupDetail(panel.getContext(), group);
			} catch (IOException e) {
				loaded = false;
				e.printStackTrace();
			} catch (SmileyException e) {
				loaded = false;
				e.printStackTrace();
			}
		}
		return pair;
	}

	protected void applyEmojis(Pair<SmileyItem, List<SmileyPack>> result) {
		super.onPostExecute(result);
		if (loaded && result != null) {
			// A null result is handled as a failure below, so result.first is safe to read here.
			AnimemojiManager.saveGroupItem(panel.getContext(), result.first);
			// group was stored by loadEmojis in the background before this callback runs.
			SmileyDownloadState state = AnimemojiManager.getGroupState(panel.context, group);
			if (state == SmileyDownloadState.COMPLETE) {
				panel.postRefresh();
				panel.setCategory(group);
			} else {
				panel.loadPage(group, result.first);
				panel.showProgress(group);
			}
		} else {
			AnimEmojiPanel.setDownloadState(panel, SmileyDownloadState.DOWNLOAD_FAILED);
		}
	}

	@Override
	protected Pair<SmileyItem, List<SmileyPack>> doInBackground(Integer... params) {
		return loadEmojis(params);
	}

	@Override
	protected void onPostExecute(Pair<SmileyItem, List<SmileyPack>> result) {
		applyEmojis(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AnimEmojiPanel.setDownloadState(panel, SmileyDownloadState.DOWNLOADING);
	}
}
