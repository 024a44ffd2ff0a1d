/*
 * List adapter for the groups the user created, reading rows straight from the activity's
 * buddyEntries list. Each row is bound through a CreatedGroupViewHolder kept in the view's tag. A
 * row shows the display name with smileys, the group avatar, and a member count parsed from the
 * entry's external ids JSON.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

class CreatedGroupAdapter extends BaseAdapter {
    final CreateGroupActivity activity;
    CreatedGroupAdapter(CreateGroupActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows appear before entries are loaded.
        if (activity.buddyEntries != null) {
            return activity.buddyEntries.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (activity.buddyEntries != null) {
            return activity.buddyEntries.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (activity.buddyEntries != null) {
            // The item id is the entry's database row id, not its position.
            return activity.buddyEntries.get(position).rowId;
        }
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!activity.pendingAction) {
            return null;
        }
        View view = convertView;
        try {
            CreatedGroupViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag. A fresh row is inflated without
            // attaching it to the parent, because the list view attaches it itself.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(
                                R.layout.group_created_byme_list_item, parent, false);

                holder = new CreatedGroupViewHolder(CreatedGroupAdapter.this);

                holder.avatar = (SmartImageView) view
                                .findViewById(R.id.group_created_byme_item_avatar);
                holder.nameView = (TextView) view
                                .findViewById(R.id.group_created_byme_item_name);
                holder.memberNumView = (TextView) view
                                .findViewById(R.id.group_created_byme_item_mem_num);

                view.setTag(holder);
            } else {
                holder = (CreatedGroupViewHolder) view.getTag();
            }

            BuddyEntry entry = activity.buddyEntries.get(position);
            SmileyParser.setSmileyText(holder.nameView, entry.getDisplayName());
            // The count is cleared first so a recycled row does not keep the previous group's
            // count when this entry yields no group info.
            holder.memberNumView.setText("");

            // Only entries of buddy type 18 with non-empty external ids are parsed, matching how
            // CreateGroupTask builds a new group buddy.
            if (entry.buddyType == 18 && !TextUtils.isEmpty(entry.getExternalIds())) {
                BigGroupInfo groupInfo = new BigGroupInfo(entry.getExternalIds());
                if (groupInfo != null) {
                    // Only display the created group
                    if (groupInfo.getOwnerId().equals(activity.selfId)) {
                        holder.avatar.setImageUrl(groupInfo.getGroupIconUrl(),
                                                                                R.drawable.all_images_default_group);

                        int memberCount = groupInfo.getMemberCount();
                        // The full-group text replaces the count once the member count reaches
                        // Constants.maxPages or more. Below that, e.g. 12 members, the text is 12
                        // followed by the member label.
                        if (memberCount >= Constants.maxPages) {
                            holder.memberNumView.setText(activity
                                            .getString(R.string.group_chat_full));
                        } else {
                            holder.memberNumView.setText(memberCount
                                            + activity.getString(R.string.group_chat_member));
                        }
                    } else {
                        // A group owned by another account gets no avatar or count update and is
                        // only logged.
                        MyLog.logException(new Exception("mCreateGroups contains a group isn't create by me,myId=" + activity.selfId));
                    }
                }
            }

            return view;
        } catch (Exception e) {
            MyLog.logException(e);
        }

        return view;
    }
}
