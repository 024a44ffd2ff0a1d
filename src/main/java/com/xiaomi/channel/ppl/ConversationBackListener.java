/*
 * Back button for the conversation list. While the static editMode flag is on, a tap leaves edit
 * mode instead of closing: it hides the bottom panel, shows the start panel, drops the selection
 * and resets the right button label. Otherwise it finishes the activity.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

import com.xiaomi.channel_mface.R;

class ConversationBackListener implements View.OnClickListener {
	final PPLConversationActivity activity;
	
	ConversationBackListener( PPLConversationActivity a) {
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
		} else {
			activity.finish();
		}
	}
}
