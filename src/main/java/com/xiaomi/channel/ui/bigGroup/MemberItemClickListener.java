/*
 * Opens either the member picker or a member's name card from the VoIP member grid. The add cell
 * is detected by comparing the adapter size with the member count.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.data.VoipDataModel.GroupMemeberEntry;
import com.xiaomi.channel.ui.RecipientsSelectActivity;

/**
 * Handles taps on the VoIP member grid: while the add-member cell is shown it is position 0, and
 * every later position maps to groupMembers at position minus one.
 */
class MemberItemClickListener implements AdapterView.OnItemClickListener{
    MemberItemClickListener(final MucComposeMessageActivity owner) {
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // For example, 4 members and 5 adapter cells mean the add cell is present; 4 and 4 mean it
        // is not.
        final boolean hasAddCell = parent.getAdapter().getCount() > activity.voipDataModel.groupMembers.size();
        if (hasAddCell && position == 0) {
            final Intent intent = new Intent(activity.context, RecipientsSelectActivity.class);
            // Every current member uid is copied into the array sent as ext_exc_lst, read from the
            // VoipDataModel singleton rather than activity.voipDataModel.
            final String[] exceptList = new String[VoipDataModel.getInstance().groupMembers.size()];
            for (int i = 0, size = exceptList.length; i < size; i++) {
                exceptList[i] = VoipDataModel.getInstance().groupMembers.get(i).uid;
            }

            intent.putExtra("ext_exc_lst", exceptList);
            intent.putExtra("ext_voip_group_account", activity.groupBuddy.accountId);
            // The picker's result returns to the activity's onActivityResult under request code 6.
            activity.startActivityForResult(intent, 6);

        } else {
            // Offset by one while cell 0 is the add button, so position 3 reads groupMembers
            // index 2.
            final GroupMemeberEntry groupMemeberEntry = activity.voipDataModel.groupMembers.get(hasAddCell
                    ? position - 1 : position);
            // The uid is turned into a JID for the cache lookup; if no buddy is cached, the error
            // is logged and no screen opens.
            final BuddyEntry buddy = BuddyCache.getByAccount(
                    JIDUtils.toXiaomiJid(groupMemeberEntry.uid), activity.context);
            if (buddy != null) {
                final Intent intent = new Intent(activity.context, NameCardActivity.class);
                intent.putExtra("account", buddy.accountId);
                intent.putExtra("nick", buddy.nickname);
                intent.putExtra("refer",
                        "h");
                activity.startActivity(intent);
            } else {
                MyLog.error("GVOIP: Failed to view namecard, the miliao id is "
                        + groupMemeberEntry.uid);
            }
        }

    }
}
