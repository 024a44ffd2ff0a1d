/*
 * A tap on the attached view calls openTabAndFinish on the reminder activity, and nothing more.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class GVoIPRemindClickListener implements View.OnClickListener {
	final GVoIPRemindActivity activity;

	GVoIPRemindClickListener(GVoIPRemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openTabAndFinish();
	}
}
