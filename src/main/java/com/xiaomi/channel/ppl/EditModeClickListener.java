/*
 * Toggles edit mode for the conversation list through the static PPLConversationActivity.editMode
 * flag, which ConversationBackListener also reads. Leaving edit mode restores the normal panels
 * and drops the selection. Entering is allowed only when the conversation list is not empty, and
 * it switches the panels and button labels. The adapter is redrawn after every tap.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class EditModeClickListener implements View.OnClickListener {
	final PPLConversationActivity activity;
	
	EditModeClickListener(PPLConversationActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		if (PPLConversationActivity.editMode == true) {
			PPLConversationActivity.editMode = false;
			activity.bottomPanel.setVisibility(View.GONE);
			activity.startPengPanel.setVisibility(View.VISIBLE);
			activity.selectedIds.clear();
			activity.rightButton.setText(activity.getString(R.string.ppl_conversation_edit));
		} else if (PPLConversationActivity.conversations.size() != 0) {
			// Reached only with a non-empty list; with no conversations edit mode stays off and
			// only the redraw below runs.
			MiliaoStatistic.recordStatistic(activity, 2352);
			PPLConversationActivity.editMode = true;
			activity.rightButton.setText(activity.getString(R.string.ppl_conversation_cancel));
			activity.bottomPanel.setVisibility(View.VISIBLE);
			activity.selectAllButton.setText(activity.getString(R.string.ppl_conversation_select_all));
			activity.startPengPanel.setVisibility(View.GONE);
			
			// Delete stays disabled until something is picked; with an existing selection its
			// state is left as it was.
			if (activity.selectedIds.size() == 0) {
				activity.deleteButton.setEnabled(false);
			} 
		}
		activity.adapter.notifyDataSetChanged();
	}
	
}
