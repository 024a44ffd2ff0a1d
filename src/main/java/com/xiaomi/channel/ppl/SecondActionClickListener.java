/*
 * Routes clicks to onSecondButtonAction, which VoiceTouchListener also calls when a drag ends over
 * that button.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
	final PPLComposeActivity activity;

	SecondActionClickListener(PPLComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onSecondButtonAction();
	}
}
