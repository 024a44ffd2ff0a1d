/*
 * Tapping a group row opens that group's chat through the activity's openChat, keyed by the
 * entry's row id.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;

public class GroupItemClickListener implements View.OnClickListener {

    final GroupListAdapter adapter;
    final BuddyEntry entry;
    
    GroupItemClickListener(GroupListAdapter adp, BuddyEntry ent) {
    	this.adapter = adp;
    	this.entry = ent;
    }
    
    @Override
    public void onClick(View v) { adapter.activity.openChat(entry.rowId);	}
    
}
