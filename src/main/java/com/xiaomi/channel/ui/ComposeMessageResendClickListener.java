package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Retries the group call of this chat: it is joined again under a fresh session.
 */
class ComposeMessageResendClickListener implements DialogInterface.OnClickListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageResendClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.joinGroupVoip();
    }
}
