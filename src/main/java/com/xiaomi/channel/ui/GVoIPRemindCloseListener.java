/*
 * A tap on the attached view rejects the call through the reminder activity's rejectCall.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class GVoIPRemindCloseListener implements View.OnClickListener {
	final GVoIPRemindActivity activity;

	GVoIPRemindCloseListener(GVoIPRemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rejectCall();
	}
}
