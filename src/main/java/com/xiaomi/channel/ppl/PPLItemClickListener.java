/*
 * Handles taps on conversation rows. The position is shifted past list headers and checked against
 * the adapter's count. In edit mode, the tap toggles the row's check box and the item's buddyId in
 * selectedIds, then updates the delete and select-all buttons. Otherwise it records a statistic
 * and opens PPLComposeActivity for that buddy.
 */
package com.xiaomi.channel.ppl;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class PPLItemClickListener implements AdapterView.OnItemClickListener {
	final PPLConversationActivity activity;
	
	PPLItemClickListener(final PPLConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Headers take the first positions; for example, with one header, position 1 is
		// conversation 0, and position 0 is rejected.
		int index = position - activity.conversationList.getHeaderViewsCount();
		if(index < 0 || index >= activity.adapter.getCount()) {
			MyLog.d("pplconversation-onItemClick: position is illegal");
			return;
		}

		if(PPLConversationActivity.editMode) {
			CheckBox cb_delete = (CheckBox) view.findViewById(R.id.check_box);
			// The box's current state decides the toggle: unchecked adds the id and checked
			// removes it, keeping selectedIds in step with what getView shows.
			boolean selected = cb_delete.isChecked();
			if(!selected) {
				activity.selectedIds.add(activity.conversations.get(index).buddyId);
			} else {
				activity.selectedIds.remove(activity.conversations.get(index).buddyId);
			}
			cb_delete.setChecked(!selected);

			if(activity.selectedIds.size() == 0) {
				activity.deleteButton.setEnabled(false);
			} else {
				activity.deleteButton.setEnabled(true);
			}
			// The label switches to the cancel text only when every conversation is selected, for
			// example 3 of 3.
			if (activity.selectedIds.size() == activity.conversations.size()) {
				activity.selectAllButton.setText(activity.getString(R.string.ppl_conversation_select_all_cancel));
			} else {
				activity.selectAllButton.setText(activity.getString(R.string.ppl_conversation_select_all));
			}
		} else {
            MiliaoStatistic.recordAction(activity, 2353);
			Intent intent = new Intent(activity, PPLComposeActivity.class);
			// buddyId is held as a string and parsed to a long for the extra; the reorder flag
			// brings an existing compose screen forward instead of stacking another one.
			long bId = Long.parseLong(activity.conversations.get(index).buddyId);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        intent.putExtra("buddyIdFromIntent", bId);
			activity.startActivity(intent);
		}
	}

}
