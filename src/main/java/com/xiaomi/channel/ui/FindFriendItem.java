package com.xiaomi.channel.ui;

import android.view.View;

/**
 * One entry row. Resource ids of zero or below mean the row has no icon, text or background.
 */
class FindFriendItem {
	final RelationalFriendActivity activity;
	int iconRes;
	int backgroundRes;
	int textRes;
	View.OnClickListener clickListener;

	FindFriendItem(RelationalFriendActivity paramRelationalFriendActivity, int paramInt1, int paramInt2, int paramInt3, View.OnClickListener paramOnClickListener) {
		this.activity = paramRelationalFriendActivity;
		this.iconRes = paramInt1;
		this.backgroundRes = paramInt2;
		this.textRes = paramInt3;
		this.clickListener = paramOnClickListener;
	}
}
