/*
 * Feeds the conversation list of SixinConversationActivity, reading the count, the hasMore flag
 * and the ConversationItem list from that activity. Each row shows an avatar, a display name, a
 * source, an unread badge, a date, and either text with smileys or an audio player. While more can
 * be loaded, one extra trailing row shows a progress view instead. In edit mode each row also
 * shows a check box; its state is read from selectedIds and written back through
 * CheckBoxClickListener.
 */
package com.xiaomi.channel.sixin;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.ui.ScaleableAudioPlayLayout;
import com.xiaomi.channel_mface.R;

import java.util.HashSet;

class ConversationAdapter extends BaseAdapter {

    /**
     * Supplies the data, inflater, resources, image loader and edit-mode state, and is also
     * reached by the row listeners.
     */
    final SixinConversationActivity conversationActivity;

    // 处于编辑状态时，记录已经选中的联系人
    public HashSet<String> selectedIds = new HashSet<String>();

    ConversationAdapter(SixinConversationActivity sixin) {
        this.conversationActivity = sixin;
    }

    @Override
    public int getCount() {
        // One extra position is reported while hasMore is set. With 20 conversations and more to
        // load, the list has 21 rows, and position 20 is the progress row.
        return conversationActivity.hasMore ? (conversationActivity.conversationCount + 1)
                : conversationActivity.conversationCount;
    }

    @Override
    public Object getItem(int position) {
        // Indexes conversations directly; getView calls it only for positions below
        // conversationCount.
        return conversationActivity.conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so each branch below sets visibility and text explicitly instead of
        // relying on the layout's defaults.
        if (convertView == null) {
            convertView = conversationActivity.getLayoutInflater().inflate(
                    R.layout.sixin_conversation_item, null);
        }
        View allContentView = convertView.findViewById(R.id.all_content);
        View progressView = convertView.findViewById(R.id.sixin_progress);

        // Positions at or past conversationCount are the progress row; a recycled view that showed
        // content is switched back here.
        if (position >= conversationActivity.conversationCount) {
            allContentView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            allContentView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);

            SmartImageView avatar = (SmartImageView) convertView
                    .findViewById(R.id.avatar);
            TextView targetView = (TextView) convertView
                    .findViewById(R.id.target);
            TextView newMsgNumView = (TextView) convertView
                    .findViewById(R.id.new_msg_num);
            // The badge is cleared and hidden first, so a recycled row does not keep the previous
            // conversation's count.
            newMsgNumView.setText("");
            newMsgNumView.setVisibility(View.INVISIBLE);
            TextView newMessageView = (TextView) convertView
                    .findViewById(R.id.new_message);
            TextView fromSourceView = (TextView) convertView
                    .findViewById(R.id.from_source);
            TextView dateView = (TextView) convertView.findViewById(R.id.date);
            View audioView = convertView.findViewById(R.id.conv_item_audio);
            final CheckBox itemCheckBox = (CheckBox) convertView
                    .findViewById(R.id.sixin_item_checkbox);

            final ConversationItem item = (ConversationItem) getItem(position);
            String avatarUrl = PhotoNameUtil.getPhotoUrl(item.targetIcon);
            // The activity's defaultAvatar is set as the image loader on every bind; the same
            // object is also passed as the placeholder only when showDefaultAvatar is set.
            avatar.setImageLoader(conversationActivity.defaultAvatar);
            // With no photo URL, or with image loading disabled, the built-in picture is shown and
            // no load starts. Otherwise the URL is loaded with rounded corners and the same
            // picture as fallback.
            if (TextUtils.isEmpty(avatarUrl) || CommonUtils.isImageLoadingDisabled()) {
                avatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
            } else {
                avatar.setImageUrl(
                        avatarUrl,
                        R.drawable.ic_contact_list_picture_boy,
                        conversationActivity.showDefaultAvatar ? conversationActivity.defaultAvatar
                                : null, new com.loopj.android.image.RoundedCornerProcessor());

            }
            // A new listener is attached on each bind, so a recycled view opens the name card of
            // the item it now shows.
            avatar.setOnClickListener(new AvatarClickListener(this, item));
            // An empty resource falls back to the no-relation text.
            if (!TextUtils.isEmpty(item.resource)) {
                fromSourceView.setText(item.resource);
            } else {
                fromSourceView.setText(R.string.friend_list_no_relation_msg);
            }
            SpannableStringBuilder targetContent = new SpannableStringBuilder();
            SmileyParser smileyParser = SmileyParser.getInstance();
            // The cached buddy's display name wins over the nickname from the server, and the
            // cache is looked up by full account.
            BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.getFullAccount(item.targetId),
                    conversationActivity);
            String buddyName = null;
            if (buddy != null)
                buddyName = buddy.getDisplayName();
            else
                buddyName = item.targetNickname;
            // The name is appended only when the item's own nickname is non-empty, whichever
            // source buddyName came from; otherwise the target view gets empty text.
            if (!TextUtils.isEmpty(item.targetNickname)) {
                targetContent.append(smileyParser.toSmileySpannable(
                        conversationActivity.context, buddyName,
                        targetView.getTextSize()));
            }
            targetView.setText(targetContent);

            // Any newMsgCount other than exactly "0", including the default empty string, makes
            // the badge visible showing that string.
            if (!item.newMsgCount.equals("0")) {
                newMsgNumView.setText(item.newMsgCount);
                newMsgNumView.setVisibility(View.VISIBLE);
            }

            // orderTime is parsed as a long before formatting, so it has to hold digits.
            String dateStr = XMDateUtils.formatTime(
                    conversationActivity, Long.parseLong(item.orderTime));
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(dateStr);

            // Smiley spans are built from msg even for audio items, but only the text branch
            // displays them.
            SpannableStringBuilder messageContent = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(item.msg)) {
                messageContent.append(smileyParser.toSmileySpannable(
                        conversationActivity.context, item.msg,
                        newMessageView.getTextSize()));
            }
            // 语音消息
            if (item.msgType == 1) {
                // msgType 1 is a voice message. The text view is hidden, and the player is bound
                // to the attachment that ConversationItem.fromJson parsed from msg, sized by
                // conv_audio_length.
                newMessageView.setVisibility(View.GONE);
                audioView.setVisibility(View.VISIBLE);
                ScaleableAudioPlayLayout audioContainer = (ScaleableAudioPlayLayout) convertView
                        .findViewById(R.id.scaleable_audio_play_layout);
                audioContainer
                        .bindWithWidth(
                                item.attachment,
                                conversationActivity
                                        .getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.conv_audio_length));
            } else {
                // Any other msgType shows the smiley text and hides the audio view.
                newMessageView.setVisibility(View.VISIBLE);
                audioView.setVisibility(View.GONE);
                newMessageView.setText(messageContent);

            }
            // 处于编辑状态则显示可多选的checkbox
            if (conversationActivity.isEditMode()) {
                itemCheckBox.setVisibility(View.VISIBLE);
                // The checked state is set both ways because a recycled check box keeps its last
                // state. The listener is replaced so a toggle updates the item now shown.
                if (selectedIds.contains(item.targetId)) {
                    itemCheckBox.setChecked(true);
                } else {
                    itemCheckBox.setChecked(false);
                }
                itemCheckBox.setOnClickListener(new CheckBoxClickListener(
                        this, itemCheckBox, item));
            } else {
                // Outside edit mode the box is hidden, and selectedIds is left as it is.
                itemCheckBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
