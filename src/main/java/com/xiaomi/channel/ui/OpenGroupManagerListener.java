/*
 * Opens GroupManagerActivity for the tapped group's avatar. The group is identified by the account
 * name looked up from the entry's row id.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.providers.WifiMessage$Buddy;

public class OpenGroupManagerListener implements View.OnClickListener {

    final GroupListAdapter adapter;
    final BuddyEntry entry;
    
    OpenGroupManagerListener(GroupListAdapter adp, BuddyEntry ent) {
        this.adapter = adp;
        this.entry = ent;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, GroupManagerActivity.class);
        // The row id is narrowed to int for the lookup. The account name, not the row id, is what
        // GroupManagerActivity receives as g_id.
        intent.putExtra("g_id", WifiMessage$Buddy.getAccountNameById((int)entry.rowId, adapter.activity));
        adapter.activity.startActivity(intent);
    }
    
}
