/*
 * Builds a row's context menu for PPL conversations, adding the delete item only when the tapped
 * row maps to an entry in PPLConversationActivity's static conversations list, read together with
 * its static editMode.
 */
package com.xiaomi.channel.ppl;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel_mface.R;

/**
 * Offers the delete entry for a PPL conversation row; header and footer rows and edit mode get no
 * menu.
 */
class ConversationContextMenuListener implements View.OnCreateContextMenuListener {
	final PPLConversationActivity activity;

	ConversationContextMenuListener(PPLConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (PPLConversationActivity.editMode) {
			return;
		}
		// Header views shift adapter positions: with one header, position 3 becomes conversation
		// index 2.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position
				- activity.conversationList.getHeaderViewsCount();
		if (position >= 0 && position < PPLConversationActivity.conversations.size()) {
			menu.add(0, PPLConversationActivity.DELETE_ITEM_ID, 0, R.string.ppl_conversation_menu_delete);
		}
	}
}
