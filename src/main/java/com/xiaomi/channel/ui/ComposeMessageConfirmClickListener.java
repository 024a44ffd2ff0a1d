/*
 * Dialog button handler that drops the group voip call and only then starts an audio call. It does
 * not check which button was pressed.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ComposeMessageConfirmClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;

	ComposeMessageConfirmClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(DialogInterface d, int which) {
        activity.dropGroupVoipCall();
        activity.startAudioCall();
    }
}
