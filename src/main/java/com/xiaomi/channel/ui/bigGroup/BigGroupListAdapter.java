/*
 * Feeds the big-group list view from the activity's currentList, reusing recycled rows whose child
 * views are cached in a GroupItemViewHolder tag, and binds only entries of buddy type 8 or 18.
 * Type 8 rows take their avatar and name from the entry and the shield state from stored buddy
 * flags. Type 18 rows parse the entry's external IDs into a BigGroupInfo for the name, the icon
 * and the accept setting. Each bound row gets a chat-opening listener and a settings listener. A
 * section header shows at the first row and wherever a type 8 row follows a type 18 row.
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
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.ui.imageview.GroupAvatarImage;
import com.xiaomi.channel_mface.R;

class BigGroupListAdapter extends BaseAdapter {
    /**
     * Shared source of the list data, the image cache and the scroll flag that binding reads.
     */
    final BigGroupListActivity activity;

    BigGroupListAdapter(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    /**
     * Binds only types 8 and 18. acceptMsg means messages accepted, so the shield stays hidden; it starts
     * true.
     */
    private void bindGroupItem(GroupItemViewHolder groupItemViewHolder, View view, int position, BuddyEntry buddyEntry) {
        // The if below repeats this check, so other types bind nothing whatever the assertion
        // does.
        CommonUtils.assertTrue(8 == buddyEntry.buddyType || 18 == buddyEntry.buddyType);
        if (8 == buddyEntry.buddyType || 18 == buddyEntry.buddyType) {
            boolean acceptMsg = true;
            // The default image is set first, so a recycled row never keeps the previous row's
            // avatar when the type 18 branch has no icon URL.
            groupItemViewHolder.avatar.setImageResource(R.drawable.all_images_default_group);
            if (8 == buddyEntry.buddyType) {
                GroupAvatarImage groupAvatarImage = new GroupAvatarImage(buddyEntry);
                // The activity image cache is passed only while activity.active is set, which the
                // scroll listener does during a fling; otherwise null is passed.
                groupItemViewHolder.avatar.setImage(groupAvatarImage, Integer.valueOf(R.drawable.face_group_default), this.activity.active ? this.activity.imageCache : null, GroupAvatarImage.getAvatarCache(), buddyEntry.accountId);
                // flag bit 2 makes the shield icon visible
                if ((WifiMessage$Buddy.getFlagsById(buddyEntry.rowId, this.activity) & 2) != 0) {
                    acceptMsg = false;
                }
                SmileyParser.setSmileyText(groupItemViewHolder.nameView, buddyEntry.getDisplayName());
            } else if (!(18 != buddyEntry.buddyType || TextUtils.isEmpty(buddyEntry.getExternalIds()))) {
                BigGroupInfo bigGroupInfo = new BigGroupInfo(buddyEntry.getExternalIds());
                acceptMsg = bigGroupInfo.isAcceptMsg();
                // Writing the group name back into nickname is what FilterBuddyTask's substring
                // search later reads.
                buddyEntry.nickname = bigGroupInfo.getGroupName();
                SmileyParser.setSmileyText(groupItemViewHolder.nameView, bigGroupInfo.getGroupName());
                if (!TextUtils.isEmpty(bigGroupInfo.getGroupIconUrl())) {
                    groupItemViewHolder.avatar.setImageUrl(bigGroupInfo.getGroupIconUrl(), new com.loopj.android.image.RoundedCornerProcessor());
                }
            }
            // 4 is View.INVISIBLE, so the member-count view keeps its space but never shows for
            // these rows.
            groupItemViewHolder.memberCountView.setVisibility(4);
            if (acceptMsg) {
                groupItemViewHolder.shieldView.setVisibility(4);
            } else {
                groupItemViewHolder.shieldView.setVisibility(0);
            }
            // New listeners are built on every bind so that a recycled row acts on its current
            // entry, not on the one it showed before.
            view.findViewById(R.id.clickable_item).setOnClickListener(new GroupItemAvatarClickListener(this, buddyEntry));
            groupItemViewHolder.avatar.setOnClickListener(new GroupItemManageClickListener(this, buddyEntry));
            // From here, view refers to the header, so the visibility calls below affect only the
            // header.
            view = view.findViewById(R.id.header);
            TextView textView = (TextView) view.findViewById(R.id.sub_header_first_letter);
            // 8 is View.GONE: the header starts hidden and is shown again below. Example: types
            // [18, 18, 8, 8] show the header at positions 0 and 2.
            view.setVisibility(8);
            if (buddyEntry.buddyType == 8) {
                textView.setText(this.activity.getResources().getString(R.string.group_list_tmp_chat));
            } else if (buddyEntry.buddyType == 18) {
                textView.setText(this.activity.getResources().getString(R.string.group_list_group));
            }
            if (position == 0) {
                view.setVisibility(0);
            } else if (position > 0) {
                // Assumes currentList is in the same order as the adapter positions.
                BuddyEntry previousEntry = (BuddyEntry) this.activity.currentList.get(position - 1);
                if (buddyEntry.buddyType == 8 && previousEntry.buddyType == 18) {
                    view.setVisibility(0);
                }
            }
        }
    }

    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return this.activity.currentList == null ? 0 : this.activity.currentList.size();
    }

    public Object getItem(int position) {
        return this.activity.currentList.get(position);
    }

    public long getItemId(int position) {
        return ((BuddyEntry) this.activity.currentList.get(position)).rowId;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        GroupItemViewHolder groupItemViewHolder;
        if (view == null) {
            // Inflates only when no recycled view is offered; attachToRoot is false because the
            // list attaches the row itself.
            view = this.activity.getLayoutInflater().inflate(R.layout.group_list_item, viewGroup, false);
            groupItemViewHolder = new GroupItemViewHolder();
            groupItemViewHolder.avatar = (SmartImageView) view.findViewById(R.id.group_item_avatar);
            groupItemViewHolder.nameView = (TextView) view.findViewById(R.id.group_item_name);
            groupItemViewHolder.memberCountView = (TextView) view.findViewById(R.id.group_item_mem_num);
            groupItemViewHolder.shieldView = view.findViewById(R.id.icon_shield);
            view.setTag(groupItemViewHolder);
        }
        GroupItemViewHolder holder = (GroupItemViewHolder) view.getTag();
        BuddyEntry entry = (BuddyEntry) this.activity.currentList.get(position);
        // A null entry is logged and its row is returned unbound.
        if (holder == null || entry == null) {
            MyLog.logException(new Exception("holder or buddyEntry is null on GroupListActivity"));
        } else {
            switch (entry.buddyType) {
                case 8:
                case 18:
                    bindGroupItem(holder, view, position, entry);
                    break;
                // Rows of other types are returned as inflated or recycled, without new data.
                default:
                    break;
            }
        }
        return view;
    }
}
