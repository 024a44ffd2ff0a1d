/*
 * Routes clicks to onFirstButtonAction, which VoiceTouchListener also calls when a drag ends over
 * that button.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
	final PPLComposeActivity activity;

	FirstActionClickListener(PPLComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onFirstButtonAction();
	}
}
