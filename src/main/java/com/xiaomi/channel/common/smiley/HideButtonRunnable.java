/*
 * Hides the panel's status text with a fade-out and removes its click handler, doing nothing if
 * the text is not shown.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

class HideButtonRunnable implements Runnable {
	final AnimEmojiPanel panel;

	HideButtonRunnable(AnimEmojiPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {

		if (panel.errorText.isShown()) {
			panel.errorText.setOnClickListener(null);
			panel.errorText.setVisibility(View.GONE);
			panel.errorText.startAnimation(panel.fadeOut);
		}
	}
}
