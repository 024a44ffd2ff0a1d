/*
 * Presents ShowRemindActivity's reminds as a three-group expandable list. Group 0 reads the
 * activity's repeatingCursor, group 1 its upcomingCursor, and any other group its pastCursor.
 * Headers show counts from getChildrenCount. Child rows are bound straight from the cursor row at
 * the child position. Each clickable view in a row gets an id in its tag and a new listener
 * (accept, cancel, delete, avatar, sound play) on every bind, and these listeners reach back
 * through this adapter to the activity.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.imageview.GroupAvatarImage;
import com.xiaomi.channel_mface.R;

class ShowRemindAdapter extends BaseExpandableListAdapter {
    /**
     * The activity supplies the cursors, inflater, context, image loader and audio player; the
     * adapter keeps no data of its own.
     */
    final ShowRemindActivity activity;

    ShowRemindAdapter(ShowRemindActivity remindActivity) {
        this.activity = remindActivity;
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getChild(int groupPosition, int childPosition) {
        // No child object is exposed, so row data must be read through the activity's cursors, as
        // getChildView does.
        return null;
    }

    @Override // android.widget.ExpandableListAdapter
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0, which works only because hasStableIds returns false.
        return 0L;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Cursor items;
        // Rows are recycled, so a reused convertView keeps the visibility, tags and text of its
        // previous binding. Every branch below therefore sets each view's state explicitly.
        if (convertView == null) {
            convertView = this.activity.layoutInflater.inflate(R.layout.remind_list_item, null);
        }
        // Groups above 1 all read pastCursor. This matches getChildrenCount, where group 2 maps to
        // pastCursor, and getGroupCount, which returns 3.
        if (groupPosition == 0) {
            items = this.activity.repeatingCursor;
        } else if (groupPosition == 1) {
            items = this.activity.upcomingCursor;
        } else {
            items = this.activity.pastCursor;
        }
        // Every column read below refers to this row, so the position must lie within
        // getChildrenCount for the group.
        items.moveToPosition(childPosition);
        LinearLayout baseLinearLayout = (LinearLayout) convertView.findViewById(R.id.bubble_time_ll);
        baseLinearLayout.setPadding(20, baseLinearLayout.getPaddingTop(), baseLinearLayout.getPaddingRight(), baseLinearLayout.getPaddingBottom());
        LinearLayout remindPaddingLayout = (LinearLayout) convertView.findViewById(R.id.bubble_remind_repeat_ll);
        // The repeat row's padding is derived from the time row: its top is the time row's top
        // minus 4 (10 becomes 6), and its left is fixed at 12.
        remindPaddingLayout.setPadding(12, baseLinearLayout.getPaddingTop() - 4, baseLinearLayout.getPaddingRight(), baseLinearLayout.getPaddingBottom());
        SmartImageView avatar = (SmartImageView) convertView.findViewById(R.id.sender_avatar);
        // Column 4 is the buddy id, which AvatarClickListener reads back from this tag to choose a
        // profile or group screen.
        avatar.setTag(Long.valueOf(items.getLong(4)));
        avatar.setOnClickListener(new AvatarClickListener(this));
        // Column 7 is narrowed to int and decoded into DaysOfWeek. Its isRepeating result drives
        // both the repeat row and the button state below.
        WifiMessage$Remind.DaysOfWeek daysOfWeek = new WifiMessage$Remind.DaysOfWeek((int) items.getLong(7));
        TextView senderName = (TextView) convertView.findViewById(R.id.sender_name);
        TextView remindTime = (TextView) convertView.findViewById(R.id.bubble_remind_time);
        // Column 1 is the remind time in milliseconds, formatted together with the repeat days.
        remindTime.setText(RemindSetTimeActivity.formatRemindTime(items.getLong(1), daysOfWeek, this.activity.context));
        TextView remindMesText = (TextView) convertView.findViewById(R.id.bubble_remind_text);
        remindMesText.setPadding(17, remindMesText.getPaddingTop(), remindMesText.getPaddingRight(), remindMesText.getPaddingBottom());
        TextView remindStatus = (TextView) convertView.findViewById(R.id.bubble_remind_status);
        FrameLayout remindMesFrame = (FrameLayout) convertView.findViewById(R.id.bubble_remind_audio);
        long remindAttachId = items.getLong(3);
        LinearLayout remindRepeat = (LinearLayout) convertView.findViewById(R.id.bubble_remind_repeat_ll);
        ImageView remindRepeatDivide = (ImageView) convertView.findViewById(R.id.bubble_remind_repeat_bottom_line_iv);
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. The repeat text and its divider show
        // only for repeating reminds.
        if (daysOfWeek.isRepeating()) {
            remindRepeat.setVisibility(0);
            TextView remindRepeatMes = (TextView) convertView.findViewById(R.id.bubble_remind_repeat_tv);
            remindRepeatMes.setText(daysOfWeek.describe(this.activity.context));
            remindRepeatDivide.setVisibility(0);
        } else {
            remindRepeat.setVisibility(8);
            remindRepeatDivide.setVisibility(8);
        }
        TextView acceptRemindBtn = (TextView) convertView.findViewById(R.id.bubble_accept_remind_btn);
        // Column 0 is the remind id. The accept, cancel and delete handlers each read it back from
        // their own tag to build the remind URI.
        acceptRemindBtn.setTag(Long.valueOf(items.getLong(0)));
        acceptRemindBtn.setOnClickListener(new AcceptRemindListener(this));
        TextView cancelRemindBtn = (TextView) convertView.findViewById(R.id.bubble_not_remind_btn);
        cancelRemindBtn.setTag(Long.valueOf(items.getLong(0)));
        cancelRemindBtn.setOnClickListener(new CancelRemindListener(this));
        // A repeating or future remind shows the accept button plus the cancelled status when
        // column 6 equals 1, and otherwise only the cancel button. A one-time remind whose time is
        // not after now shows neither button, only the out-of-date status. For example, a time of
        // 1000 with now at 2000 takes the last branch whatever column 6 holds.
        if (daysOfWeek.isRepeating()) {
            if (items.getLong(6) == 1) {
                acceptRemindBtn.setVisibility(0);
                cancelRemindBtn.setVisibility(8);
                remindStatus.setVisibility(0);
                remindStatus.setText(R.string.remind_status_is_cancel);
            } else {
                acceptRemindBtn.setVisibility(8);
                cancelRemindBtn.setVisibility(0);
                remindStatus.setVisibility(8);
            }
        } else if (items.getLong(1) > System.currentTimeMillis()) {
            if (items.getLong(6) == 1) {
                acceptRemindBtn.setVisibility(0);
                cancelRemindBtn.setVisibility(8);
                remindStatus.setVisibility(0);
                remindStatus.setText(R.string.remind_status_is_cancel);
            } else {
                acceptRemindBtn.setVisibility(8);
                cancelRemindBtn.setVisibility(0);
                remindStatus.setVisibility(8);
            }
        } else {
            acceptRemindBtn.setVisibility(8);
            cancelRemindBtn.setVisibility(8);
            remindStatus.setVisibility(0);
            remindStatus.setText(R.string.remind_status_is_out_of_date);
        }
        long buddyId = items.getLong(4);
        // The photo URL is looked up by buddy id and turned into a thumbnail name. Even if it is
        // empty, the cache entry is still needed for the fallbacks.
        String photoUrl = PhotoNameUtil.getThumbnailName(com.xiaomi.channel.providers.WifiMessage$Buddy.getPhotoUrlById(buddyId, this.activity.context));
        BuddyEntry entry = BuddyCache.getById(buddyId, this.activity.context);
        avatar.setImageLoader(this.activity.imageLoader);
        // Avatar fallback order is photo URL first, then a generated group avatar for buddy type
        // 8, then a fixed group image for type 18, then the default contact picture.
        if (!TextUtils.isEmpty(photoUrl)) {
            avatar.setImageUrl(photoUrl, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), this.activity.stopped ? this.activity.imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
        } else if (entry != null && 8 == entry.buddyType) {
            avatar.setImage(new GroupAvatarImage(entry), Integer.valueOf(R.drawable.face_group_default), this.activity.stopped ? this.activity.imageLoader : null, GroupAvatarImage.getAvatarCache(), entry.accountId);
        } else if (entry != null && 18 == entry.buddyType) {
            avatar.setImageResource(R.drawable.all_images_default_group);
        } else {
            avatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }
        // A remind from the owner's own buddy id shows the localized "me" string instead of a
        // buddy label.
        if (buddyId == com.xiaomi.channel.providers.WifiMessage$Buddy.getOwnerBuddyId(this.activity.context)) {
            senderName.setText(R.string.me);
        } else {
            senderName.setText(com.xiaomi.channel.providers.WifiMessage$Buddy.getBuddyLabelOrEmptyById(buddyId, this.activity.context));
        }
        // Column 3 is an attachment id. When an attachment exists, the audio frame replaces the
        // text view.
        Attachment attachment = WifiMessage$Sms.getAttachmentById(remindAttachId, this.activity.context);
        if (attachment != null) {
            remindMesText.setVisibility(8);
            remindMesFrame.setVisibility(0);
            TextView remindAudioLength = (TextView) convertView.findViewById(R.id.bubble_audio_len);
            // The attachment's height field is shown as a number followed by a double-quote mark,
            // so 7 shows as 7". A value of 0 shows "..." instead.
            if (attachment.height != 0) {
                remindAudioLength.setText(String.format("%d\"", Integer.valueOf(attachment.height)));
            } else {
                remindAudioLength.setText("...");
            }
            SoundPlayLayout playLayout = (SoundPlayLayout) convertView.findViewById(R.id.play);
            playLayout.setAttachment(attachment);
            // Each bind resets the play layout to its default state and gives it a new click
            // listener tied to this layout.
            playLayout.refreshState(SoundPlayLayout.DEFAULT_STATE);
            playLayout.setOnClickListener(new SoundPlayClickListener(this, playLayout));
        } else {
            remindMesText.setVisibility(0);
            remindMesFrame.setVisibility(8);
            // Without an attachment, column 2 is the remind text, rendered through SmileyParser.
            SmileyParser.setSmileyText(remindMesText, items.getString(2));
        }
        LinearLayout deleteLayout = (LinearLayout) convertView.findViewById(R.id.deleteItem);
        deleteLayout.setTag(Long.valueOf(items.getLong(0)));
        deleteLayout.setOnClickListener(new DeleteRemindListener(this));
        return convertView;
    }

    @Override // android.widget.ExpandableListAdapter
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return this.activity.repeatingCursor.getCount();
            case 1:
                return this.activity.upcomingCursor.getCount();
            case 2:
                return this.activity.pastCursor.getCount();
            default:
                // Groups outside 0 to 2 report no children, while getChildView would send such
                // groups to pastCursor.
                return 0;
        }
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override // android.widget.ExpandableListAdapter
    public int getGroupCount() {
        return 3;
    }

    @Override // android.widget.ExpandableListAdapter
    public long getGroupId(int groupPosition) {
        return 0L;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Drawable d;
        if (convertView == null) {
            convertView = this.activity.layoutInflater.inflate(R.layout.system_message_list_group_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.sysmsg_group_text);
        String title = null;
        if (groupPosition == 0) {
            // Each header title is a format string filled with the same group's current child
            // count, so the count is read again whenever the header is drawn.
            title = String.format(this.activity.getString(R.string.remind_type_repeat), Integer.valueOf(getChildrenCount(0)));
        } else if (groupPosition == 1) {
            title = String.format(this.activity.getString(R.string.remind_type_fresh), Integer.valueOf(getChildrenCount(1)));
        } else {
            title = String.format(this.activity.getString(R.string.remind_type_expired), Integer.valueOf(getChildrenCount(2)));
        }
        // The arrow drawable is bounded to 25 by 15 and placed at the right of the text. It is
        // validate_topic_down when the group is expanded and validate_topic_up when collapsed.
        Rect rect = new Rect(0, 0, 25, 15);
        if (isExpanded) {
            d = this.activity.getResources().getDrawable(R.drawable.validate_topic_down);
        } else {
            d = this.activity.getResources().getDrawable(R.drawable.validate_topic_up);
        }
        d.setBounds(rect);
        textView.setCompoundDrawables(null, null, d, null);
        textView.setText(title);
        return convertView;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean hasStableIds() {
        // Returning false tells the list view that ids cannot track items, which matches the
        // constant ids above.
        return false;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected as a whole; interaction happens only through the click listeners
        // set on views inside the row.
        return false;
    }
}
