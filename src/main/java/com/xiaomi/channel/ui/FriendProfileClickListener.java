/*
 * Opens NameCardActivity from the profile item of a friend row's expandable menu. It records
 * statistic 2104 first and passes the account id under the key account, the same extra the avatar
 * tap sends.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class FriendProfileClickListener implements View.OnClickListener {

	final FriendListAdapter adapter;
	final BuddyEntry entry;

	FriendProfileClickListener(FriendListAdapter adapter, BuddyEntry entry) {
		this.adapter = adapter;
		this.entry = entry;
	}

	@Override
	public void onClick(View v) {
		MiliaoStatistic.recordStatistic(adapter.activity, 2104);
		Intent intent = new Intent(adapter.activity, NameCardActivity.class);
		intent.putExtra("account", entry.accountId);
		adapter.activity.startActivity(intent);
	}
}
