/*
 * Holds one row of the find-friend list: its icon, background and title resources plus its click
 * handler. FindFriendListAdapter reads these fields when it draws the row.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class FindFriendItem {
	final RelationalFriendActivity activity;
	/**
	 * FindFriendListAdapter treats a value of 0 or less here as "no icon", and the title and
	 * indicator are then not made visible.
	 */
	int iconRes;
	int backgroundRes;
	int textRes;
	View.OnClickListener clickListener;

	FindFriendItem(RelationalFriendActivity activity, int iconRes, int backgroundRes, int textRes, View.OnClickListener clickListener) {
		this.activity = activity;
		this.iconRes = iconRes;
		this.backgroundRes = backgroundRes;
		this.textRes = textRes;
		this.clickListener = clickListener;
	}
}
