package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Forwards the click to the VoIP button handler.
 */
class ComposeMessageClickListener2 implements View.OnClickListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageClickListener2(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onVoipButtonClick();
	}
}
