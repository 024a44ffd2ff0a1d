/*
 * On click, dismisses the voip popup first and then starts a voip call. The clicked view is
 * ignored.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ComposeMessageDismissClickListener implements View.OnClickListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageDismissClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(View v) {
        activity.voipPopup.dismiss();
        activity.startVoipCall();
    }
}
