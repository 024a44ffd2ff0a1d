/*
 * Handles a tap on a smiley cell: notifies the adapter's listener, moves the item to the front of
 * the shared recent list, capped at 20 entries, and persists the list. With no listener set the
 * tap does nothing, recents included.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

import com.xiaomi.channel.common.smiley.model.SmileyPack;

class RecentClickListener implements View.OnClickListener {
	final AnimemojiAdapter adapter;
	final SmileyPack item;

	RecentClickListener(AnimemojiAdapter adapter, SmileyPack item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onSmileyClick(item);
			if (AnimemojiAdapter.recentList.contains(item)) {
				AnimemojiAdapter.recentList.remove(item);
			}
			AnimemojiAdapter.recentList.addFirst(item);
			// With 20 entries, a new item makes 21 and the oldest is dropped; an item already
			// present is removed first, so it just moves to the front.
			if (AnimemojiAdapter.recentList.size() > 20) {
				AnimemojiAdapter.recentList.removeLast();
			}
			adapter.saveRecent();
		}
	}
}
