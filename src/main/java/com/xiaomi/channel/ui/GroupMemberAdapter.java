/*
 * Feeds the group voice call grid with one cell per member in voipDataModel.groupMembers. While
 * the member count is below Constants.debugLimit, an invite cell is added at position 0. getCount
 * and getView apply the same size test, so their index mapping stays in step. bindGroupMember
 * fills a cell from the buddy cache and falls back to the raw uid when no buddy is found. getItem
 * and getItemId return null and 0, so cells are identified only by position.
 */
package com.xiaomi.channel.ui;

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

    final ComposeMessageActivity activity;

    GroupMemberAdapter(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks up the member by its uid converted to a JID. A null entry leaves no photo name and
     * shows the uid instead.
     */
    private void bindGroupMember(int i, SmartImageView smartimageview, BuddyNameView buddynameview) {
        BuddyEntry buddyentry = BuddyCache.getByAccount(
                JIDUtils.toXiaomiJid(activity.voipDataModel.groupMembers.get(i).uid),
                activity.appContext);
        String s = buddyentry != null ? PhotoNameUtil.getThumbnailName(buddyentry.photoUrl) : null;

        // This background is chosen first and may be replaced just below when the entry is the
        // local user.
        if (activity.voipDataModel.groupMembers.get(i).active) {
            smartimageview.setBackgroundResource(R.drawable.all_user_ravatar_bg_60_2);
        } else {
            smartimageview.setBackgroundResource(R.drawable.all_user_ravatar_bg_60);
        }

        // For the local user, the own talking flag overrides the member's own highlight flag.
        if (buddyentry != null && buddyentry.rowId == BuddyCache.getSelfId(activity.appContext)) {
            if (activity.voipDataModel.groupCall) {
                smartimageview.setBackgroundResource(R.drawable.all_user_ravatar_bg_60_2);
            } else {
                smartimageview.setBackgroundResource(R.drawable.all_user_ravatar_bg_60);
            }
        }

        // With a thumbnail name, the URL is loaded with the default picture resource and a
        // rounded-corner processor. Otherwise the default picture is set directly.
        if (!TextUtils.isEmpty(s)) {
            smartimageview.setImageUrl(s, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), new com.loopj.android.image.RoundedCornerProcessor());
        } else {
            smartimageview.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }

        if (buddyentry != null) {
            buddynameview.setName(buddyentry.getDisplayName());
            buddynameview.setVerified(buddyentry.verifiedType, false);
        } else {
            // An uncached member shows its uid as text and no verified mark.
            buddynameview.setName(String.valueOf(activity.voipDataModel.groupMembers.get(i).uid));
            buddynameview.setVerified(0);
        }
    }

    @Override
    public int getCount() {
        // For example, with a limit of 9, nine members give 9 cells, while five members give 6
        // cells with the invite cell first.
        if (activity.voipDataModel.groupMembers.size() >= Constants.debugLimit) {
            return activity.voipDataModel.groupMembers.size();
        } else {
            return 1 + activity.voipDataModel.groupMembers.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        // Rows are recycled, and the name size and color are set on every call, so reused and new
        // views look the same.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.voip_group_item, null);
        }

        SmartImageView smartimageview = (SmartImageView) view.findViewById(R.id.voip_group_item_avatar);
        BuddyNameView buddynameview = (BuddyNameView) view.findViewById(R.id.buddy_name_view);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so names are 12dp.
        buddynameview.setNameTextSize(1, 12F);
        buddynameview.setNameTextColor(activity.appContext.getResources().getColor(R.color.class_A));

        if (activity.voipDataModel.groupMembers.size() >= Constants.debugLimit) {
            bindGroupMember(i, smartimageview, buddynameview);
        } else {
            // below the member limit the first item is the invite entry
            if (i > 0) {
                // The index is shifted by one because cell 0 is the invite entry, so cell 3 shows
                // member 2.
                bindGroupMember(i - 1, smartimageview, buddynameview);
            } else {
                // All four properties are set again because a recycled view may still hold a
                // member's image, background, name and mark.
                smartimageview.setImageResource(R.drawable.voip_group_invite);
                smartimageview.setBackgroundResource(R.drawable.all_user_ravatar_bg_60);
                buddynameview.setName(activity.appContext.getString(R.string.group_voip_invite));
                buddynameview.setVerified(0);
            }
        }

        return view;
    }
}
