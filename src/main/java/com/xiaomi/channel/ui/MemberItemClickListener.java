/*
 * Handles taps in GroupManagerActivity's member grid. While the group has room, position 0 is an
 * add entry that opens the recipient picker, and every later position is offset by one. When the
 * group is full, positions map straight to members and a tap opens that member's name card.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.Constants;

public class MemberItemClickListener implements AdapterView.OnItemClickListener {
	
	final GroupManagerActivity activity;
	
	MemberItemClickListener(GroupManagerActivity ctx) { this.activity = ctx; }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Room means fewer than Constants.debugLimit - 1 members. That same test decides below
		// whether the grid has the add entry.
		if (position == 0 && activity.members.size() < Constants.debugLimit - 1) {
	        Intent intent = new Intent(activity, RecipientsSelectActivity.class);
	        // The remaining capacity is computed as the limit minus the members minus one. For
	        // example, with a limit of 10 and 4 members, up to 5 recipients can be chosen.
	        intent.putExtra("ext_max_sel", Constants.debugLimit - activity.members.size() - 1);
	        // Current members' account ids are passed as exclusions so the picker cannot select
	        // them again.
	        String[] excluded = new String[activity.members.size()];
	        for (int i = 0; i < activity.members.size(); i++) {
	            excluded[i] = activity.members.get(i).accountId;
	        }
	        intent.putExtra("ext_exc_lst", excluded);
	        intent.putExtra("extra_selected_types", new int[]{2});
	        intent.putExtra("extra_selected_modes", new int[]{1});
	        activity.startActivityForResult(intent, RecipientsSelectActivity.DEFAULT_MAX_SELECTION);
	    } else {
	        // With the add entry present, grid position 3 is members.get(2); when the group is
	        // full, position 3 is members.get(3).
	        int index = (activity.members.size() < Constants.debugLimit - 1) ? 
	        		position-1 : position;
	        BuddyEntry entry = activity.members.get(index);
	        Intent intent = new Intent(activity, NameCardActivity.class);
	        intent.putExtra("account", entry.accountId);
	        intent.putExtra("nick", entry.nickname);
	        intent.putExtra("refer", "h");
	        activity.startActivity(intent);
	    }
	}

}
