/*
 * Dialog button handler that drops the current group voip call and then calls joinGroupVoip. It
 * does not check which button was pressed.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ComposeMessageLeaveClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageLeaveClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
        activity.dropGroupVoipCall();
        activity.joinGroupVoip();
    }
}
