/*
 * Statistic 2098 is recorded before AddedByMeListActivity is started with the FriendActivity as
 * context. The intent carries no extras.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Records the click and opens the list of people added by me.
 */
class OpenAddedByMeClickListener implements View.OnClickListener {
	final FriendActivity activity;

	OpenAddedByMeClickListener(FriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordStatistic(activity, 2098);
		Intent intent = new Intent(activity, AddedByMeListActivity.class);
		activity.startActivity(intent);
	}
}
