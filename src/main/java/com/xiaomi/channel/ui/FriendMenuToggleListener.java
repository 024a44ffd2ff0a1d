/*
 * Toggles a friend row's expandable menu when the row's content is tapped. It reads the menu's
 * current state and asks the activity to collapse or expand the menu for that account id.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;

class FriendMenuToggleListener implements View.OnClickListener {
	final FriendListAdapter adapter;
	final ExpandableMenu menu;
	final BuddyEntry entry;

	FriendMenuToggleListener(FriendListAdapter adapter, ExpandableMenu menu, BuddyEntry entry) {
		this.adapter = adapter;
		this.menu = menu;
		this.entry = entry;
	}

	@Override
	public void onClick(View v) {
		if (menu.isExpanded()) {
			adapter.activity.collapseMenu(entry.accountId, menu);
		} else {
			adapter.activity.expandMenu(entry.accountId, menu);
		}
	}
}
