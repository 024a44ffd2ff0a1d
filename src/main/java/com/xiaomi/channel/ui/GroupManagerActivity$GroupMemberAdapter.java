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

    public View getView(int i, View view, ViewGroup viewgroup) {
        View view1 = view;
        if (view1 == null)
            view1 = LayoutInflater.from(activity).inflate(R.layout.group_manager_item, null);
        SmartImageView smartimageview = (SmartImageView) view1.findViewById(R.id.group_manager_item_avatar);
        BuddyNameView buddynameview = (BuddyNameView) view1.findViewById(R.id.buddy_name_view);
        buddynameview.setNameTextSize(1, 15F);
        // Position 0 is the add cell only while it exists; otherwise every position maps to a
        // member.
        if (i != 0 || activity.members.size() >= Constants.debugLimit - 1) {
            // Shifts past the add cell, e.g. grid position 1 shows members.get(0).
            if (activity.members.size() < Constants.debugLimit - 1)
                i--;
            String s = ((BuddyEntry) activity.members.get(i)).photoUrl;
            String s1 = PhotoNameUtil.getPhotoUrl(s);
            if (!TextUtils.isEmpty(s1)) {
                int j = R.drawable.ic_contact_list_picture_boy;
                com.loopj.android.image.RoundedCornerProcessor completeListener = new com.loopj.android.image.RoundedCornerProcessor();
                smartimageview.setImageUrl(s1, Integer.valueOf(j), completeListener);
            } else {
                smartimageview.setImageResource(R.drawable.ic_contact_list_picture_boy);
            }
            buddynameview.setName(((BuddyEntry) activity.members.get(i)).nickname);
            buddynameview.setVerified(((BuddyEntry) activity.members.get(i)).verifiedType, false);
            buddynameview.setNameTextColor(activity.getResources().getColor(R.color.black_50_transparent));
        } else {
            smartimageview.setImageResource(R.drawable.group_manager_add);
            buddynameview.setName("");
            buddynameview.setVerified(0);
        }
        return view1;
    }
}
