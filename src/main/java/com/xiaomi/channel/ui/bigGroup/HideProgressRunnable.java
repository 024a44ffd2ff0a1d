/*
 * Runnable that hides the activity's progressView with GONE, so the view also takes no layout
 * space; ShowProgressRunnable makes it visible again.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

/**
 * 更新界面
 * */
class HideProgressRunnable implements Runnable {
	final MucComposeMessageActivity activity;
	HideProgressRunnable(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.progressView.setVisibility(View.GONE);
	}
}
