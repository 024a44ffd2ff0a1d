/*
 * Dismisses the OpenAppDialog and calls stopHoldToTalk only when hold-to-talk is enabled on the
 * activity; otherwise the click only closes the dialog.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.openApp.OpenAppDialog;

class ToggleClickListener implements android.view.View.OnClickListener{
	final MucComposeMessageActivity activity;
	final OpenAppDialog dialog;
	ToggleClickListener(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(android.view.View v) {
        dialog.dismiss();
        if(activity.holdToTalkEnabled) {
            activity.stopHoldToTalk();
        }
	}
}
