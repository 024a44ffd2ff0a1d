/*
 * A CursorAdapter for a popup list of one buddy's messages. Each row starts with an [HH:mm] prefix
 * taken from cursor column 6, followed by content chosen by the media type in column 9. Audio rows
 * use their own layout with a SoundPlayLayout bound to the attachment found through column 8. Text
 * rows (type 1 or less) get smiley and link formatting from column 0, type 33 shows an animemoji
 * title, type 21 leaves the row unchanged, and other types show a type icon. Audio control goes
 * through the PlaybackManager singleton, with audioPlayer as the observer.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.smiley.AnimemojiManager;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.MiLiaoPatterns;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PopListAdapter extends CursorAdapter {
    BuddyEntry buddy;
    /**
     * Formats each row's time prefix in 24-hour hours and minutes.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    Context context;
    /**
     * The handler wraps this adapter, and the constructor builds audioPlayer on top of it, so
     * playback events reach the adapter through this handler.
     */
    private Handler handler = new PopListHandler(this);
    private HandlerObserver audioPlayer;

    public PopListAdapter(Context context, Cursor c, boolean autoRequery, BuddyEntry buddy) {
        super(context, c, autoRequery);
        this.context = context;

        this.audioPlayer = new HandlerObserver(this.handler);

        this.buddy = buddy;
    }

    /**
     * Shows only the time prefix as text, resets the player view and clears the length label, then
     * fills the length and binds the attachment only when one is found for the resource id.
     */
    private void bindAudioItem(View view, String timePrefix, Cursor cursor) {
        TextView tv = (TextView) view.findViewById(R.id.pop_message);
        CommonUtils.setMessageText(tv, timePrefix, timePrefix, R.color.black_40_transparent);

        long resId = cursor.getLong(8);

        final Attachment attachment = AttachmentUtils.getAttachmentByResId(resId, this.context);

        final SoundPlayLayout spl = (SoundPlayLayout) view.findViewById(R.id.play);
        spl.setVisibility(View.VISIBLE);
        resetAudioLayout(spl);

        final TextView tvAudioLen = (TextView)view.findViewById(R.id.audio_len);
        tvAudioLen.setText(null);
        if (attachment != null) {
            // The attachment's height field is printed followed by a double quote, so 12 becomes
            // 12".
            tvAudioLen.setText(String.format("%d\"", attachment.height));
            bindAudioAttachment(spl, attachment);
        }
    }

    /**
     * Puts a recycled player view back into its starting state and removes its click listener, so
     * it cannot act on the previous row's attachment.
     */
    private void resetAudioLayout(SoundPlayLayout layout) {
        layout.updateState(new AudioPlayEvent(3), SoundPlayLayout.STATE_PLAYING);
        layout.setOnClickListener(null);
    }

    private void bindAudioAttachment(SoundPlayLayout layout, Attachment attachment) {
        layout.setAttachment(attachment);
        layout.refreshState(SoundPlayLayout.STATE_PLAYING);
        layout.setOnClickListener(new PopItemClickListener(this, layout));
    }

    /**
     * Cancels notification 1 and opens XMTabActivity, passing the buddy's account id as
     * "account_name" inside the "forward_bundle" extra.
     */
    final void openChat() {
        Intent toBuddyChat = new Intent(context, XMTabActivity.class);
        Bundle b = new Bundle();
        b.putString("account_name", buddy.accountId);
        toBuddyChat.putExtra("forward_bundle", b);
        MLNotificationUtils.cancelNotification(context, 1);
        this.context.startActivity(toBuddyChat);
    }

    public void stopAudio() {
        PlaybackManager.getInstance(context).clearQueue();
    }

    public void removeMessage(long clientMsgId) {
        PlaybackManager.getInstance(context).removeRequest(clientMsgId);
    }

    /**
     * Adds or updates the playback request for this message id, with audioPlayer registered to
     * receive its events.
     */
    public void sendMessage(long clientMsgId, long msgId, int mediaType,
                            String audioUrl, String text, boolean isPrivacyTint) {
        PlaybackManager.getInstance(context).addOrUpdateRequest(clientMsgId, msgId, mediaType,
                audioUrl,
                text, audioPlayer,
                isPrivacyTint
        );

    }

    public void setBuddy(BuddyEntry buddy) {
        this.buddy = buddy;
    }

    public void pauseAudio() {
        PlaybackManager.getInstance(context).playNext();
    }

    @Override
    public void bindView(
            View view, Context context, Cursor c) {
        TextView mainContent = (TextView) view.findViewById(R.id.pop_message);
        // A new listener is created on every bind and shared by the row and, for text rows, by the
        // message view.
        final PopListClickListener clickListener = new PopListClickListener(this);
        view.setOnClickListener(clickListener);

        // The prefix has the form "[09:05] ", with a trailing space, and is also passed to
        // setMessageText alongside the full text.
        long startTime = c.getLong(6);
        StringBuilder sb = new StringBuilder()
                .append('[')
                .append(timeFormat.format(new Date(startTime)))
                .append(']').append(' ');
        final String timePrefix = sb.toString();

        int mediaType = c.getInt(9);

        // Branch order matters: audio is checked first, type 21 binds nothing, then text (type 1
        // or less), then type 33, and every other type falls through to the icon row.
        if (MediaTypeChecker.isAudio(mediaType)) {
            bindAudioItem(view, timePrefix, c);
        } else if (mediaType != 21) {
            if (mediaType <= 1) {
                String text = c.getString(0);
                final String msgWithPrefix = timePrefix + text;
                // Smiley symbols are replaced first, then links are added (flags 63), then smiley
                // images. LinkMovementMethod makes the links tappable, and setFocusable(false)
                // with the shared listener lets other taps reach the same handler as the row.
                CharSequence spannableString = MiLiaoPatterns.linkify(context, SmileyParser.getInstance().replaceSymbols(msgWithPrefix, 2).toString(), 63, false);
                CharSequence smiledText = SmileyParser.getInstance().toSmileySpannable(context, spannableString
                        , mainContent.getTextSize(), true, true);

                mainContent.setMovementMethod(LinkMovementMethod.getInstance());
                mainContent.setFocusable(false);
                mainContent.setOnClickListener(clickListener);
                CommonUtils.setMessageText(mainContent, smiledText, timePrefix, R.color.black_40_transparent);
            } else if (mediaType == 33) {
                String animemoji = c.getString(0);
                mainContent.setMovementMethod(LinkMovementMethod.getInstance());
                mainContent.setFocusable(false);
                mainContent.setOnClickListener(clickListener);
                CommonUtils.setMessageText(mainContent, timePrefix + AnimemojiManager.getAnimemojiTitle(this.context, animemoji), timePrefix, R.color.black_40_transparent);
            } else {
                // A space is appended and then covered by the media-type icon span; when no
                // drawable exists for the type, the plain space stays.
                SpannableStringBuilder ssb = new SpannableStringBuilder(timePrefix);
                ssb.append(" ");
                Drawable d = AttachmentUtils.getTypeDrawable(context, mediaType);
                if (d != null) {
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), ssb.length() - 1,
                            ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                CharSequence result = SmileyParser.getInstance().toSmileySpannable(context, SmileyParser.getInstance()
                        .replaceSymbols(ssb, 2),
                        mainContent.getTextSize());

                CommonUtils.setMessageText(mainContent, result, timePrefix, R.color.black_40_transparent);
            }
        }
    }

    public boolean isAudioPlaying() {
        return PlaybackManager.getInstance(context).hasQueuedRequests();
    }

    public void resumeAudio() {
        PlaybackManager.getInstance(context).pause();
    }

    public void releaseAudio() {
        PlaybackManager.getInstance(context).resume();
    }

    public HandlerObserver getAudioPlayer() {
        return audioPlayer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cursor is positioned by hand here, because newView and bindView read it directly.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        if (convertView == null) {
            convertView = newView(context, cursor, parent);
        } else {
            final int mediaType = cursor.getInt(9);
            boolean isAudioItem = convertView.findViewById(R.id.play) != null;
            boolean isAudioCursor = MediaTypeChecker.isAudio(mediaType);
            // recycled view has the wrong layout for this row type
            if (isAudioCursor != isAudioItem) {
                convertView = newView(context, cursor, parent);
            }
        }
        bindView(convertView, context, cursor);
        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Audio rows inflate pop_message_item_audio, which contains the R.id.play view that
        // getView uses to detect a recycled view of the wrong kind.
        return !MediaTypeChecker.isAudio(cursor.getInt(9)) ? LayoutInflater.from(
                context
        ).inflate(
                R.layout.pop_message_item, null
        ) : LayoutInflater.from(
                context
        ).inflate(
                R.layout.pop_message_item_audio, null
        );
    }
}
