/*
 * Handles taps on the group voip member grid. The add tile opens RecipientsSelectActivity so new
 * members can be picked, with everyone already in the call excluded. A member tile opens that
 * member's name card. The member is found in BuddyCache by uid converted to a jid; a uid with no
 * cached buddy is logged and nothing opens.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.VoipDataModel;

class GroupMemberItemClickListener implements AdapterView.OnItemClickListener {
	final ComposeMessageActivity activity;
	
	GroupMemberItemClickListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the add tile is shown it is position 0, so member i sits at position i + 1.
        boolean hasAddTile = parent.getAdapter().getCount() > activity.voipDataModel.groupMembers.size();
        // For example, with 3 members and an adapter count of 4, position 0 is the add tile and
        // position 2 is member index 1. With a count of 3 there is no add tile, and position 2 is
        // member index 2.
        if (hasAddTile && position == 0) {
            // Add new member
            Intent intent = new Intent(activity.appContext, RecipientsSelectActivity.class);
            // The exclusion array has one slot per member of the shared model and holds each uid
            // in list order.
            String[] excludeList = new String[VoipDataModel.getInstance().groupMembers.size()];
            for (int i = 0, size = VoipDataModel.getInstance().groupMembers.size(); i < size; i++) {
                excludeList[i] = VoipDataModel.getInstance().groupMembers.get(i).uid;
            }
            intent.putExtra("ext_exc_lst", excludeList);
            intent.putExtra("ext_voip_group_account", activity.buddyEntry.accountId);
            // Request code 6 identifies this pick when the result comes back to the activity.
            activity.startActivityForResult(intent, 6);
        } else {
            // A shown add tile is skipped with position - 1; this reads the activity's model, while
            // the add branch reads the shared instance.
            VoipDataModel.GroupMemeberEntry entry = activity.voipDataModel.groupMembers.get(hasAddTile ? position - 1 : position);
            BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(entry.uid), activity.appContext);
            if (buddy != null) {
                Intent intent = new Intent(activity.appContext, NameCardActivity.class);
                // The name card receives the buddy's account id, nickname, and a refer value of
                // "h".
                intent.putExtra("account", buddy.accountId);
                intent.putExtra("nick", buddy.nickname);
                intent.putExtra("refer", "h");
                activity.startActivity(intent);
            } else {
                MyLog.error("GVOIP: Failed to view namecard, the miliao id is " + entry.uid);
            }
        }
	}

}
