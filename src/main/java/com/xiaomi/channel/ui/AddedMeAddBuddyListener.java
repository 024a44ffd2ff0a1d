/*
 * Handles the add button on a row of the added-me list. It records a statistic, then locks the
 * row's layout, which is held in the button's tag, in a pressed, non-clickable state. It then
 * starts a background friend request, choosing FriendActionTask or AddFriendTask by the entry's
 * buddyType.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.friend.AddFriendTask;
import com.xiaomi.channel.common.network.friend.FriendActionTask;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.MiliaoStatistic;

class AddedMeAddBuddyListener implements View.OnClickListener {

    final AddedMeListActivity.AddedMeListAdapter adapter;
    final BuddyEntry entry;

    AddedMeAddBuddyListener(AddedMeListActivity.AddedMeListAdapter adapter,
            BuddyEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    public void onClick(View button) {
        MiliaoStatistic.recordAction(this.adapter.activity, 2117);
        View layout = (View) button.getTag();
        layout.setClickable(false);
        layout.setPressed(true);
        // A buddyType of 16 goes through FriendActionTask with the full accountId; any other type
        // sends AddFriendTask only the node part of the JID.
        if (16 == this.entry.buddyType) {
            new FriendActionTask(this.entry.accountId, 0, null, this.adapter.activity)
                    .execute(new Boolean[0]);
        } else {
            new AddFriendTask(this.adapter.activity, JIDUtils.getNode(this.entry.accountId),
                    "", "f", this.entry.buddyType).execute(new String[0]);
        }
    }
}
