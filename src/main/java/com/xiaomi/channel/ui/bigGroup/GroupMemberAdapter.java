/*
 * Grid adapter for the group voice call members held in the activity's voipDataModel. While the
 * member list is shorter than Constants.debugLimit, an invite cell comes first and every member
 * moves one position right. Once the limit is reached, only members are shown. Each member cell is
 * filled by bindMember from the buddy cache.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

class GroupMemberAdapter extends BaseAdapter {
    final MucComposeMessageActivity activity;

    GroupMemberAdapter(MucComposeMessageActivity mucComposeMessageActivity) {
        this.activity = mucComposeMessageActivity;
    }

    /**
     * Fills one member cell. memberIndex indexes groupMembers and getView has already corrected it
     * for the invite cell. The background marks active members, the photo falls back to the
     * default picture, and the name falls back to the numeric uid.
     */
    private void bindMember(int memberIndex, SmartImageView smartImageView, BuddyNameView buddyNameView) {
        // A member missing from the cache has no entry; the cell then shows the member's id.
        BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(this.activity.voipDataModel.groupMembers.get(memberIndex).uid), this.activity.context);
        // With no cached buddy, thumbnailName stays null, and the isEmpty check below turns that
        // into the default avatar.
        String thumbnailName = buddy != null ? PhotoNameUtil.getThumbnailName(buddy.photoUrl) : null;
        if (this.activity.voipDataModel.groupMembers.get(memberIndex).active) {
            smartImageView.setBackgroundResource(R.drawable.all_user_ravatar_bg_60_2);
        } else {
            smartImageView.setBackgroundResource(R.drawable.all_user_ravatar_bg_60);
        }
        // The user's own cell follows the own talking flag rather than the member's active flag, and
        // replaces the background set just above.
        if (buddy != null && buddy.rowId == BuddyCache.getSelfId(this.activity.context)) {
            smartImageView.setBackgroundResource(this.activity.voipDataModel.groupCall ? R.drawable.all_user_ravatar_bg_60_2 : R.drawable.all_user_ravatar_bg_60);
        }
        if (TextUtils.isEmpty(thumbnailName)) {
            smartImageView.setImageResource(R.drawable.ic_contact_list_picture_boy);
        } else {
            smartImageView.setImageUrl(thumbnailName, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), new com.loopj.android.image.RoundedCornerProcessor());
        }
        if (buddy != null) {
            buddyNameView.setName(buddy.getDisplayName());
            buddyNameView.setVerified(buddy.verifiedType, false);
        } else {
            buddyNameView.setName(String.valueOf(this.activity.voipDataModel.groupMembers.get(memberIndex).uid));
            buddyNameView.setVerified(0);
        }
    }

    @Override
    public int getCount() {
        // Example for a limit of 8: 5 members give 6 cells (the invite cell plus 5), while 8 or
        // more members give exactly the member count.
        return this.activity.voipDataModel.groupMembers.size() >= Constants.debugLimit ? this.activity.voipDataModel.groupMembers.size() : this.activity.voipDataModel.groupMembers.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId expose nothing; getView reads groupMembers directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Recycled views are reused as they are. Both branches below set the image,
            // background, name and verified state again, so nothing from an earlier position
            // stays.
            view = LayoutInflater.from(this.activity).inflate(R.layout.voip_group_item, null);
        }
        SmartImageView smartImageView = (SmartImageView) view.findViewById(R.id.voip_group_item_avatar);
        BuddyNameView buddyNameView = (BuddyNameView) view.findViewById(R.id.buddy_name_view);
        buddyNameView.setNameTextSize(1, 12.0f);
        buddyNameView.setNameTextColor(this.activity.context.getResources().getColor(R.color.class_A));
        if (this.activity.voipDataModel.groupMembers.size() < Constants.debugLimit) {
            // the first cell is the invite button while the group is not full
            if (position > 0) {
                bindMember(position - 1, smartImageView, buddyNameView);
            } else {
                smartImageView.setImageResource(R.drawable.voip_group_invite);
                smartImageView.setBackgroundResource(R.drawable.all_user_ravatar_bg_60);
                buddyNameView.setName(this.activity.context.getString(R.string.group_voip_invite));
                buddyNameView.setVerified(0);
            }
        } else {
            // With no invite cell, positions map straight to member indexes.
            bindMember(position, smartImageView, buddyNameView);
        }
        return view;
    }
}
