/*
 * Binds the batch screen's notification rows straight from the owning activity's state: its
 * messages list gives the count and row data, selectedMessages sets each check box, and
 * imageLoader and scrolling steer avatar loading. Nothing is copied, so the adapter shows whatever
 * the activity holds when the list next redraws. Rows reuse the notification center's ViewHolder,
 * stored under a layout-id tag, and each bind clears leftover areas through the activity's
 * hideItemArea before filling in the current item.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel_mface.R;

/**
 * Shows the batch screen's messages with a check box per row reflecting the current selection.
 */
class BatchNotificationListAdapter extends BaseAdapter {

    /**
     * Owner whose messages, selectedMessages, imageLoader and scrolling fields every bind reads
     * directly.
     */
    final NotificationCenterBatchHandleActivity activity;
    /**
     * Used to inflate rows and to format the text and time shown in them.
     */
    Context context ;

    public BatchNotificationListAdapter(NotificationCenterBatchHandleActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows read their data from the activity's list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever messages is reordered or shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no view is recycled, so a recycled view is assumed to
        // already carry the holder under the layout-id tag.
        if(position < activity.messages.size() && convertView == null) {
            // A null root inflates the row without layout params from a parent.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.notification_center_batch_handle_list_item, ((ViewGroup)null));
            NotificationCenterActivity.ViewHolder holder = new NotificationCenterActivity.ViewHolder();
            holder.typeAvatar = ((SmartImageView)convertView.findViewById(R.id.type_avatar));
            holder.basicAvatar = ((SmartImageView)convertView.findViewById(R.id.basic_avatar));
            holder.time = ((TextView)convertView.findViewById(R.id.time));
            holder.text1 = ((TextView)convertView.findViewById(R.id.text_1));
            holder.text2 = ((TextView)convertView.findViewById(R.id.text_2));
            holder.checkBox = ((CheckBox)convertView.findViewById(R.id.check_box));
            convertView.setTag(R.layout.notification_center_batch_handle_list_item, holder);
        }

        // Holds for both a freshly inflated row and a recycled one, because the holder is only
        // ever stored under this key.
        NotificationCenterActivity.ViewHolder viewHolder = (NotificationCenterActivity.ViewHolder)convertView.getTag(R.layout.notification_center_batch_handle_list_item);
        // Resets areas a recycled row may still show from its previous item.
        this.activity.hideItemArea(viewHolder);
        // The cast needs every element of messages to be a NotificationMessageItemData.
        final NotificationCenterActivity.NotificationMessageItemData item = (NotificationCenterActivity.NotificationMessageItemData)this.activity.messages.get(position);
        // The untagged slot holds the item while the holder stays under the keyed slot, so the two
        // tags do not overwrite each other.
        convertView.setTag(item);
        // A new image and processor are built on every bind, so the type avatar always shows the
        // add icon clipped to a circle.
        com.loopj.android.image.ResourceImage img = new com.loopj.android.image.ResourceImage(R.drawable.notification_icon_add, new com.loopj.android.image.CircleProcessor());
        viewHolder.typeAvatar.setImage(img);
        // The text size is read from the view, so smileys are scaled to match the row's text.
        viewHolder.text1.setText(WallUtils.toSmileyTextWithColor(item.content, false, viewHolder.text1.getTextSize(), this.context, R.color.class_B));
        // Item times are shifted by the application's time offset before being shown as relative
        // time.
        long time = ChannelApplication.serverOffset + item.createTime;
        viewHolder.time.setText(XMDateUtils.getRelativeTime(this.context, time));
        viewHolder.basicAvatar.setImageLoader(this.activity.imageLoader);
        String thumbnail = PhotoNameUtil.getThumbnailName(item.photoName);
        // Falls back to the default avatar when there is no thumbnail or image loading is off.
        if(!TextUtils.isEmpty(thumbnail) && !CommonUtils.isImageLoadingDisabled()) {
            // The activity's loader is passed as the fourth argument only while the activity is
            // scrolling; otherwise null is passed.
            viewHolder.basicAvatar.setImageUrl(thumbnail, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), this.activity.scrolling ? this.activity.imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
        }
        else {
            viewHolder.basicAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }

        // A new listener is attached on each bind, so a recycled row's avatar acts on its current
        // item rather than the one it last showed.
        viewHolder.basicAvatar.setOnClickListener(new NotificationAvatarClickListener(this, item));
        // text2 is only made visible here and never hidden, so hideItemArea has to reset it for
        // recycled rows.
        if(!TextUtils.isEmpty(item.extraText)) {
            viewHolder.text2.setVisibility(View.VISIBLE);
            viewHolder.text2.setText(item.extraText);
        }

        // Membership is tested with contains, so the box shows as checked whenever
        // selectedMessages holds an element equal to this item.
        viewHolder.checkBox.setChecked(this.activity.selectedMessages.contains(item));
        // The box is display only; clicks go to the row, which updates the selection.
        viewHolder.checkBox.setClickable(false);
        viewHolder.checkBox.setFocusable(false);
        return convertView;
    }

}
