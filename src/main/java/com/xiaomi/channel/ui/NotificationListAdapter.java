/*
 * Binds the static notification list in NotificationCenterActivity to list rows. getView inflates
 * a row once and keeps its child views in a ViewHolder stored under a keyed tag. It then resets
 * that holder through the activity and sets colors, the relative time and a type icon chosen by
 * msgType. For friend-related types it also sets the operation area and the click listeners that
 * start the accept, reject, chat and name card flows. notifyDataSetChanged additionally toggles
 * the activity's empty-content view so it tracks the list size.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel_mface.R;

class NotificationListAdapter extends BaseAdapter {

    /**
     * Context used for inflation, resources, toasts and network checks, both by this adapter and
     * by the listeners it creates.
     */
    Context context;
    final NotificationCenterActivity activity;
    public NotificationListAdapter(NotificationCenterActivity notificationCenterActivity, Context context) {
        activity = notificationCenterActivity;
        this.context = context;
    }
    @Override
    public int getCount() {
        // The count comes straight from the shared static list, so every change to that list must
        // be followed by notifyDataSetChanged.
        return NotificationCenterActivity.notificationItems.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed here; getView puts each row's item in the view's untagged tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationCenterActivity.ViewHolder holder;
        // A recycled row already carries its holder under the layout id key, so inflation and view
        // lookups run only for new rows.
        if (position < NotificationCenterActivity.notificationItems.size() && convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_center_list_item, null);
            holder = new NotificationCenterActivity.ViewHolder();
            holder.typeAvatar = (SmartImageView) convertView.findViewById(R.id.type_avatar);
            holder.basicAvatar = (SmartImageView) convertView.findViewById(R.id.basic_avatar);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.text1 = (TextView) convertView.findViewById(R.id.text_1);
            holder.text2 = (TextView) convertView.findViewById(R.id.text_2);
            holder.agreeBtn = (TextView) convertView.findViewById(R.id.agree_btn);
            holder.disagreeBtn = (TextView) convertView.findViewById(R.id.disagree_btn);
            holder.bottomArea = convertView.findViewById(R.id.bottom_area);
            holder.btnArea = convertView.findViewById(R.id.btn_area);
            holder.handlingArea = convertView.findViewById(R.id.handling_area);
            holder.handlingProgBar = convertView.findViewById(R.id.handling_prog_bar);
            holder.showInfo = (TextView) convertView.findViewById(R.id.show_info);
            // The holder uses a keyed tag so the untagged slot stays free for the item set further
            // down.
            convertView.setTag(R.layout.notification_center_list_item, holder);
        }
        holder = (NotificationCenterActivity.ViewHolder) convertView.getTag(R.layout.notification_center_list_item);
        // Binding below makes views visible for some types but never hides them again. Without
        // this step, state left over from a recycled row's previous item would remain.
        activity.resetViewHolder(holder);

        NotificationCenterActivity.NotificationMessageItemData messageItemData = NotificationCenterActivity.notificationItems.get(position);
        convertView.setTag(messageItemData);
        // Status 0 gets the class_F time color, and every other status gets class_E.
        if (messageItemData.status == 0) {
           holder.time.setTextColor(context.getResources().getColor(R.color.class_F));
        } else {
           holder.time.setTextColor(context.getResources().getColor(R.color.class_E));
        }

        // text1 uses class_B for status -2 and 0 and class_E otherwise. The same color is passed
        // to the smiley conversion so inline spans match the text.
        if (messageItemData.status == -2 || messageItemData.status == 0) {
            holder.text1.setTextColor(context.getResources().getColor(R.color.class_B));
            holder.text1.setText(WallUtils.toSmileyTextWithColor(messageItemData.msgData,
                            false, holder.text1.getTextSize(), context, R.color.class_B));
        } else {
            holder.text1.setTextColor(context.getResources().getColor(R.color.class_E));
            holder.text1.setText(WallUtils.toSmileyTextWithColor(messageItemData.msgData,
                            false, holder.text1.getTextSize(), context, R.color.class_E));
        }

        // The server offset is added to the stored create time before formatting. With createTime
        // 1000 and offset 200, the relative time is computed from 1200.
        long time = messageItemData.createTime + ChannelApplication.serverOffset;
        holder.time.setText(XMDateUtils.getRelativeTime(context, time));
        // The shared image loader is set on every row before any image request below.
        holder.basicAvatar.setImageLoader(activity.imageLoader);
        // Each msgType chooses a circle-cropped type icon: 1102 like, 1103 comment, 1100 and 1101
        // at, 1107 and 1104 add, and anything else the tz icon.
        if (messageItemData.msgType == 1102) {
            holder.typeAvatar.setImage(new com.loopj.android.image.ResourceImage(R.drawable.notification_icon_like, new com.loopj.android.image.CircleProcessor()));
        } else if (messageItemData.msgType == 1103) {
            holder.typeAvatar.setImage(new com.loopj.android.image.ResourceImage(R.drawable.notification_icon_comment, new com.loopj.android.image.CircleProcessor()));
        } else if (messageItemData.msgType == 1100
                        || messageItemData.msgType == 1101) {
            holder.typeAvatar.setImage(new com.loopj.android.image.ResourceImage(R.drawable.notification_icon_at, new com.loopj.android.image.CircleProcessor()));
        } else if (messageItemData.msgType == 1107
                        || messageItemData.msgType == 1104) {
            holder.typeAvatar
                            .setImage(new com.loopj.android.image.ResourceImage(R.drawable.notification_icon_add, new com.loopj.android.image.CircleProcessor()));

            // Only the add types show the basic avatar, and tapping it opens the name card.
            holder.basicAvatar.setVisibility(View.VISIBLE);
            String thumbnailName = PhotoNameUtil.getThumbnailName(messageItemData.photoName);
            // With no thumbnail name, or with image loading disabled, the default contact picture
            // is set directly and no URL is requested.
            if (TextUtils.isEmpty(thumbnailName) || CommonUtils.isImageLoadingDisabled()) {
                holder.basicAvatar
                                .setImageResource(R.drawable.ic_contact_list_picture_boy);
            } else {
                // The default picture is passed as the fallback. The activity's image loader is
                // passed only while the list is flinging, and null otherwise.
                holder.basicAvatar.setImageUrl(thumbnailName,
                                Integer.valueOf(R.drawable.ic_contact_list_picture_boy),
                                this.activity.flinging ? this.activity.imageLoader : null,
                                new com.loopj.android.image.RoundedCornerProcessor());
            }
            holder.basicAvatar.setOnClickListener(new OpenNameCardClickListener(this,
                            messageItemData));
        } else {
            holder.typeAvatar.setImage(new com.loopj.android.image.ResourceImage(R.drawable.notification_icon_tz, new com.loopj.android.image.CircleProcessor()));
        }

        // These four types show extraText in text2 when it is non-empty. All but 1106 also get a
        // single-line, end-ellipsized text1 and an operation area chosen by status.
        if (messageItemData.msgType == 1107
                        || messageItemData.msgType == 1201
                        || messageItemData.msgType == 1104
                        || messageItemData.msgType == 1106) {

            // set text2
            if (!TextUtils.isEmpty(messageItemData.extraText)) {
                holder.text2.setVisibility(View.VISIBLE);
                holder.text2.setText(messageItemData.extraText);
            }

            // 1106 rows get text2 only and no operation area.
            if (messageItemData.msgType != 1106) {
                holder.text1.setSingleLine(true);
                holder.text1.setEllipsize(TextUtils.TruncateAt.END);

                // set operation area
                if (messageItemData.status == 3
                                || messageItemData.msgType == 1104) { // already accepted
                    holder.bottomArea.setVisibility(View.VISIBLE);
                    holder.handlingArea.setVisibility(View.VISIBLE);
                    holder.handlingArea.setEnabled(true);
                    holder.handlingProgBar.setVisibility(View.GONE);
                    holder.showInfo.setText(R.string.sixin_began_conversation);
                    holder.text1.setText(WallUtils.toSmileyTextWithColor(context
                                    .getString(R.string.notification_center_add_friend_success,
                                                    messageItemData.users.get(0).nick), false,
                                    holder.text1.getTextSize(), context, R.color.class_E));
                    holder.handlingArea.setOnClickListener(new OpenChatClickListener(this,
                                    messageItemData));
                } else if (messageItemData.status == -3) {
                    holder.bottomArea.setVisibility(View.VISIBLE);
                    holder.handlingArea.setVisibility(View.VISIBLE);
                    holder.handlingArea.setEnabled(false);
                    holder.handlingProgBar.setVisibility(View.VISIBLE);
                    holder.showInfo.setText(R.string.notification_center_handling);
                } else if (messageItemData.status == 4) {
                    holder.text1.setText(WallUtils.toSmileyTextWithColor(context
                                    .getString(R.string.notification_center_add_friend_rejected,
                                                    messageItemData.users.get(0).nick), false,
                                    holder.text1.getTextSize(), context, R.color.class_E));

                } else {
                    holder.bottomArea.setVisibility(View.VISIBLE);
                    holder.btnArea.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are bound for 1107 rows in every status, and each listener holds this
            // adapter and the row's item.
            if (messageItemData.msgType == 1107) {
                holder.agreeBtn.setOnClickListener(new AcceptFriendClickListener(this,
                                messageItemData));
                holder.disagreeBtn.setOnClickListener(new RejectFriendClickListener(this,
                                messageItemData));
            }

        } else if (!TextUtils.isEmpty(messageItemData.content)) {
            holder.text2.setVisibility(View.VISIBLE);
            holder.text2.setText(WallUtils.toSmileyTextWithColor(messageItemData.content, false,
                            holder.text2.getTextSize(), context, R.color.class_E));
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // After the base notification, the empty-content view is shown exactly when the shared
        // list is empty, so every change signalled through this adapter keeps it in step.
        super.notifyDataSetChanged();
        if (NotificationCenterActivity.notificationItems.isEmpty()) {
            activity.noContentArea.setVisibility(View.VISIBLE);
        } else {
            activity.noContentArea.setVisibility(View.GONE);
        }
    }
}
