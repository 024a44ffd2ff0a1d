/*
 * Opens the name card of one buddy when its card in the added-me list is tapped, recording the tap
 * through MiliaoStatistic and then starting NameCardActivity from the adapter's activity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class AddedMeCardClickListener implements View.OnClickListener {
	final AddedMeListActivity.AddedMeListAdapter adapter;
	final BuddyEntry buddy;

	AddedMeCardClickListener(AddedMeListActivity.AddedMeListAdapter adapter, BuddyEntry buddy) {
		this.adapter = adapter;
		this.buddy = buddy;
	}

	@Override
	public void onClick(View view) {
		// The action is recorded before the launch, so it is counted even if starting the activity
		// throws.
		MiliaoStatistic.recordAction(this.adapter.activity, 2116);
		Intent intent = new Intent(this.adapter.activity, NameCardActivity.class);
		intent.putExtra("account", this.buddy.accountId);
		this.adapter.activity.startActivity(intent);
	}
}
