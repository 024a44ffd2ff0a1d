/*
 * Builds the long-press menu for the friend list. Outside of search, a press on a friend row whose
 * entry exists and has a positive row id gets one delete-friend item with id 0; header rows and
 * search results get no items.
 */
package com.xiaomi.channel.ui;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel_mface.R;

class ContextMenuCreator implements View.OnCreateContextMenuListener {
	final FriendActivity activity;

	ContextMenuCreator(FriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			if (!activity.searching) {
				AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int row = contextInfo.position;
				// Header rows come before cursor rows, so subtracting their count maps a list row
				// to a cursor index, and a press on a header gives a negative index.
				int cursorPos = row - activity.getListView().getHeaderViewsCount();
				if (cursorPos >= 0) {
					BuddyEntry entry = activity.cursor.getEntry(cursorPos);
					if (entry != null && entry.rowId > 0) {
						menu.add(0, 0, 0, R.string.delete_friend);
					}
				}
			}
		}
	}
}
