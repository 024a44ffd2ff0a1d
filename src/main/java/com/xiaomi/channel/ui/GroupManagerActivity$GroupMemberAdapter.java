package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

/**
 * Grid adapter for group members plus, while below the limit, a leading "add member" cell.
 */
public class GroupManagerActivity$GroupMemberAdapter extends BaseAdapter {
    final GroupManagerActivity activity;

    public GroupManagerActivity$GroupMemberAdapter(GroupManagerActivity activity) {
        super();
        this.activity = activity;
    }

    public int getCount() {
        // Below debugLimit - 1 members an extra cell is added for the add button; at or above it
        // only members are shown, so no more can be added.
        return (activity.members.size() >= Constants.debugLimit - 1
                ? activity.members.size()
                : activity.members.size() + 1);
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0L;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        View rowView = view;
        if (rowView == null)
            rowView = LayoutInflater.from(activity).inflate(R.layout.group_manager_item, null);
        SmartImageView smartimageview = (SmartImageView) rowView.findViewById(R.id.group_manager_item_avatar);
        BuddyNameView buddynameview = (BuddyNameView) rowView.findViewById(R.id.buddy_name_view);
        buddynameview.setNameTextSize(1, 15F);
        // Position 0 is the add cell only while it exists; otherwise every position maps to a
        // member.
        if (position != 0 || activity.members.size() >= Constants.debugLimit - 1) {
            // Shifts past the add cell, e.g. grid position 1 shows members.get(0).
            if (activity.members.size() < Constants.debugLimit - 1)
                position--;
            String photoUrl = ((BuddyEntry) activity.members.get(position)).photoUrl;
            String avatarUrl = PhotoNameUtil.getPhotoUrl(photoUrl);
            if (!TextUtils.isEmpty(avatarUrl)) {
                com.loopj.android.image.RoundedCornerProcessor completeListener = new com.loopj.android.image.RoundedCornerProcessor();
                smartimageview.setImageUrl(avatarUrl, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), completeListener);
            } else {
                smartimageview.setImageResource(R.drawable.ic_contact_list_picture_boy);
            }
            buddynameview.setName(((BuddyEntry) activity.members.get(position)).nickname);
            buddynameview.setVerified(((BuddyEntry) activity.members.get(position)).verifiedType, false);
            buddynameview.setNameTextColor(activity.getResources().getColor(R.color.black_50_transparent));
        } else {
            smartimageview.setImageResource(R.drawable.group_manager_add);
            buddynameview.setName("");
            buddynameview.setVerified(0);
        }
        return rowView;
    }
}
