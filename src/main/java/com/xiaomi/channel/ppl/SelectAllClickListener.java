/*
 * Toggles between selecting every conversation and clearing the selection. The mode is read from
 * the button's own label. If it shows the cancel text, the set is emptied; otherwise it is
 * refilled with the buddyId of each entry in the static conversations list. Either way the adapter
 * is redrawn.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

import com.xiaomi.channel_mface.R;

class SelectAllClickListener implements View.OnClickListener{
	final PPLConversationActivity activity;
	
	SelectAllClickListener(PPLConversationActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		String selectAllCancel = activity.getString(R.string.ppl_conversation_select_all_cancel);
		String selectBtnText = activity.selectAllButton.getText().toString();
		
		if (selectBtnText.equals(selectAllCancel)) {
			activity.selectedIds.clear();
			activity.selectAllButton.setText(activity.getString(R.string.ppl_conversation_select_all));
			// With nothing selected, Delete is disabled.
			activity.deleteButton.setEnabled(false);
		} else {
			// Cleared first so that ids of conversations no longer listed do not stay selected.
			if (activity.selectedIds.size() != 0) {
				activity.selectedIds.clear();
			} 
			for (int i = 0; i < PPLConversationActivity.conversations.size(); i++) {
				activity.selectedIds.add(PPLConversationActivity.conversations.get(i).buddyId);
			}
			activity.deleteButton.setEnabled(true);
			activity.selectAllButton.setText(activity.getString(R.string.ppl_conversation_select_all_cancel));
		}
		activity.adapter.notifyDataSetChanged();
	}
}
