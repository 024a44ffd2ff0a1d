/*
 * A tap on the attached view puts the group list into search mode.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class GroupListClickListener implements View.OnClickListener {
	final GroupListActivity activity;

	GroupListClickListener(GroupListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.enterSearchMode();
	}
}
