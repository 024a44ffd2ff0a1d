/*
 * Delete button handler for one row of the added-me list; it holds the list adapter and that row's
 * buddy.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.friend.FriendActions;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * The click records statistic event 2115 and then calls FriendActions.deleteFriend for this entry.
 */
class AddedMeDeleteClickListener implements View.OnClickListener {
    final AddedMeListActivity.AddedMeListAdapter adapter;
    final BuddyEntry entry;

    AddedMeDeleteClickListener(AddedMeListActivity.AddedMeListAdapter adapter, BuddyEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        // The event is recorded before the delete call, with the adapter's activity as the context
        // for both.
        MiliaoStatistic.recordEvent(adapter.activity, 2115);
        FriendActions.deleteFriend(entry, adapter.activity, false, true);
    }
}
