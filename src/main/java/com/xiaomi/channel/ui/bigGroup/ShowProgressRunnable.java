/*
 * Runnable that makes the activity's progressView visible; HideProgressRunnable sets it back to
 * GONE.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

class ShowProgressRunnable implements Runnable {
	final MucComposeMessageActivity activity;
	ShowProgressRunnable(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.progressView.setVisibility(View.VISIBLE);
	}
}
