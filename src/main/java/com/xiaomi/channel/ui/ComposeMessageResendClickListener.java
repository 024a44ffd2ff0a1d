package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Resends to the VoIP peer with null payloads and every flag false.
 */
class ComposeMessageResendClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageResendClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.sendMessage(activity.voipDataModel.peerId, null, null, false, false, false);
    }
}
