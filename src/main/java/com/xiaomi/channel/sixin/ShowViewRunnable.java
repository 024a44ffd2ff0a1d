/*
 * Makes the activity's progress view visible; HideViewRunnable sets it back to GONE.
 */
package com.xiaomi.channel.sixin;

import android.view.View;

class ShowViewRunnable implements Runnable {
	final SixinComposeActivity activity;

	ShowViewRunnable(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.progressView.setVisibility(View.VISIBLE);
	}
}
