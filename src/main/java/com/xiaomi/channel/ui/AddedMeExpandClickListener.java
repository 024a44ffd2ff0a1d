/*
 * Toggles the expandable menu of one added-me entry. The clicked view's tag supplies the menu, and
 * the list's activity collapses or expands it by the entry's account id.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;

class AddedMeExpandClickListener implements View.OnClickListener {

	final AddedMeListActivity.AddedMeListAdapter adapter;
	final BuddyEntry entry;
	
	AddedMeExpandClickListener(AddedMeListActivity.AddedMeListAdapter adapter, BuddyEntry entry) {
		this.adapter = adapter;
		this.entry = entry;
	}
	
	@Override
	public void onClick(View v) {
		// Precondition: the clicked view's tag must hold an ExpandableMenu, or the cast fails.
		ExpandableMenu expand = (ExpandableMenu) v.getTag();
        if(expand.isExpanded()){
        	adapter.activity.collapseMenu(entry.accountId,expand);
        }else{
        	adapter.activity.expandMenu(entry.accountId,expand);
        }
	}
}
