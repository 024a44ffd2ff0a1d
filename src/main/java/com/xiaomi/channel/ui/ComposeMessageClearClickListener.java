/*
 * On click, runs the activity's video button action and then dismisses the voip popup.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ComposeMessageClearClickListener implements View.OnClickListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageClearClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(View v) {
        activity.onVideoButtonClick();
        activity.voipPopup.dismiss();
	}
}
