/*
 * Opens a friend's name card when the row's avatar is tapped. The tap records statistics 2102 and
 * 1071, both before the activity starts, then starts NameCardActivity with the buddy's account id
 * under the key account.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class FriendNameCardClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;
	final BuddyEntry entry;

	FriendNameCardClickListener(FriendListAdapter adapter, BuddyEntry entry) {
		this.adapter = adapter;
		this.entry = entry;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordStatistic(adapter.activity, 2102);
		Intent intent = new Intent(adapter.activity, NameCardActivity.class);
		intent.putExtra("account", entry.accountId);
		MiliaoStatistic.recordStatistic(adapter.activity, 1071);
		adapter.activity.startActivity(intent);
	}
}
