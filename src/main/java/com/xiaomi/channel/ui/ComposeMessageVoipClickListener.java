/*
 * Click listener that passes every click, whatever the view, to the compose activity's
 * onVoipButtonClick.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Forwards the click to the VoIP button handler.
 */
class ComposeMessageVoipClickListener implements View.OnClickListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageVoipClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onVoipButtonClick();
	}
}
