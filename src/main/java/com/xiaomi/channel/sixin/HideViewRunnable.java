/*
 * Hides the activity's progress view with GONE, so it also takes no layout space.
 */
package com.xiaomi.channel.sixin;

import android.view.View;

class HideViewRunnable implements Runnable {
	final SixinComposeActivity activity;

	HideViewRunnable(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.progressView.setVisibility(View.GONE);
	}
}
