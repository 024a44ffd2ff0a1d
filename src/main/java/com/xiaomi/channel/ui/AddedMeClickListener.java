/*
 * Opens AddedMeListActivity from the friend screen. Each tap records statistic 2099 first, then
 * starts the activity with a plain intent that carries no extras.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class AddedMeClickListener implements View.OnClickListener {
	final FriendActivity activity;

	AddedMeClickListener(FriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordStatistic(activity, 2099);
		Intent intent = new Intent(activity, AddedMeListActivity.class);
		activity.startActivity(intent);
	}
}
