/*
 * Handles a tap on a row of the added-by-me list. It records statistic 2110 for the adapter's
 * activity, then hands the row's buddy to FriendActions.deleteFriend with the flags false and
 * true.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.friend.FriendActions;
import com.xiaomi.channel.util.MiliaoStatistic;

class AddedByMeAddClickListener implements View.OnClickListener {
	final AddedByMeListActivity.AddedByMeListAdapter adapter;
	final BuddyEntry entry;

	AddedByMeAddClickListener(AddedByMeListActivity.AddedByMeListAdapter adapter, BuddyEntry entry) {
		this.adapter = adapter;
		this.entry = entry;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordStatistic(adapter.activity, 2110);
		FriendActions.deleteFriend(entry, adapter.activity, false, true);
	}
}
