/*
 * Handles the add action on one row of the added-me list. It logs a statistic, then starts one of
 * two network tasks depending on the buddy's type, with the adapter's activity as context for
 * both.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.friend.FriendActionTask;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.common.network.friend.AddFriendTask;

class AddedMeAddClickListener implements View.OnClickListener {
    final BuddyEntry buddy;
    final AddedMeListActivity.AddedMeListAdapter adapter;

    AddedMeAddClickListener(AddedMeListActivity.AddedMeListAdapter adapter, BuddyEntry buddy) {
        this.adapter = adapter;
        this.buddy = buddy;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(this.adapter.activity, 2114);
        // Buddies of type 16 go through FriendActionTask with the raw account id. Every other type
        // starts AddFriendTask with JIDUtils.getNode of the id and passes the type along.
        if (16 == this.buddy.buddyType) {
            new FriendActionTask(this.buddy.accountId, 0, null, this.adapter.activity).execute();
        } else {
            new AddFriendTask(this.adapter.activity, JIDUtils.getNode(this.buddy.accountId), "", "f", this.buddy.buddyType).execute();
        }
    }
}
