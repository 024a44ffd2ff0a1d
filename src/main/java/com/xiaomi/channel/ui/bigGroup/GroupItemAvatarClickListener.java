/*
 * Opens the chat for the bound entry by passing its rowId to the activity's openBuddyChat; the
 * adapter attaches this listener to the row's clickable item area.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;

class GroupItemAvatarClickListener implements View.OnClickListener {
    final BigGroupListAdapter adapter;
    final BuddyEntry buddyEntry;

    GroupItemAvatarClickListener(BigGroupListAdapter bigGroupListAdapter, BuddyEntry buddyEntry) {
        this.adapter = bigGroupListAdapter;
        this.buddyEntry = buddyEntry;
    }

    public void onClick(View view) {
        this.adapter.activity.openBuddyChat(this.buddyEntry.rowId);
    }
}
