/*
 * On a click, checks whether downloaded smileys can be stored. If they can, it starts
 * LoadEmojisTask for the panel's current category and shows a downloading message. Otherwise a
 * short toast names the storage problem and nothing starts.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

/**
 * Checks storage before starting a group load and shows a toast if it can't proceed.
 */
class AnimEmojiDownloadClickListener implements View.OnClickListener {
	final AnimEmojiPanel panel;

	AnimEmojiDownloadClickListener(AnimEmojiPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		// Read on each click, so a change in storage since the panel opened is seen.
		SmileyAvailability availability = AnimemojiManager.getAvailability();
		// Unmounted or read-only storage counts as UNAVAILABLE.
		if (availability == SmileyAvailability.UNAVAILABLE) {
			Toast.makeText(panel.getContext(), ResourceIds.sdcardUnavailable, Toast.LENGTH_SHORT).show();
		} else if (availability == SmileyAvailability.FULL) {
			Toast.makeText(panel.getContext(), ResourceIds.sdcardFull, Toast.LENGTH_SHORT).show();
		} else {
			// Only AVAILABLE reaches here; the task's onPreExecute sets the DOWNLOADING state.
			AsyncTaskUtils.executeTask(new LoadEmojisTask(panel), panel.currentCategory);
			// Runs right after the task is queued, without waiting for it.
			panel.errorText.setText(ResourceIds.animemojiDownloading);
		}
	}
}
