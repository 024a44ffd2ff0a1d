/*
 * Opens a chat from the chat item of a friend row's expandable menu. The tap records statistic
 * 2103 and starts ComposeMessageActivity with the buddy's account id under the key account_name.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.util.MiliaoStatistic;

class FriendChatClickListener implements View.OnClickListener {
	final FriendListAdapter adapter;
	final BuddyEntry entry;

	FriendChatClickListener(FriendListAdapter adapter, BuddyEntry entry) {
		this.adapter = adapter;
		this.entry = entry;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordStatistic(adapter.activity, 2103);
		Intent intent = new Intent(adapter.activity, ComposeMessageActivity.class);
		intent.putExtra("account_name", entry.accountId);
		adapter.activity.startActivity(intent);
	}
}
