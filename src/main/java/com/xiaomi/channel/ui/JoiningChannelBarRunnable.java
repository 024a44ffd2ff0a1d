/*
 * Shows or hides the joining-channel bar according to the flag fixed at construction. As a
 * Runnable, it can be posted to the UI thread.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class JoiningChannelBarRunnable implements Runnable {
	final ComposeMessageActivity activity;
	final boolean visible;
	
	JoiningChannelBarRunnable(ComposeMessageActivity $activity, boolean $visible) {
		activity = $activity;
		visible = $visible;
	}

	@Override
	public void run() {
		activity.findViewById(R.id.joining_channel_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
