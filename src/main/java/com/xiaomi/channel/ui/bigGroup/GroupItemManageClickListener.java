/*
 * Handles a tap on a group row's avatar: an extended-type entry goes to the activity's
 * openGroupSetting with its account ID, and any other entry starts GroupManagerActivity with the
 * account ID in the "g_id" extra.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.ui.GroupManagerActivity;

class GroupItemManageClickListener implements View.OnClickListener {
    final BigGroupListAdapter adapter;
    final BuddyEntry buddyEntry;

    GroupItemManageClickListener(BigGroupListAdapter bigGroupListAdapter, BuddyEntry buddyEntry) {
        this.adapter = bigGroupListAdapter;
        this.buddyEntry = buddyEntry;
    }

    public void onClick(View view) {
        if (this.buddyEntry.isExtendedType()) {
            this.adapter.activity.openGroupSetting(this.buddyEntry.accountId);
            return;
        }
        Intent intent = new Intent(this.adapter.activity, GroupManagerActivity.class);
        intent.putExtra("g_id", this.buddyEntry.accountId);
        this.adapter.activity.startActivity(intent);
    }
}
