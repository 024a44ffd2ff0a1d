/*
 * One row of a private-message conversation list: a LinearLayout whose child views are looked up
 * once in onFinishInflate and filled by bind for each message. bind picks the avatar side from the
 * message direction, inflates a text or audio bubble into bubbleArea according to msgType, then
 * sets the send status, the content gravity and the time stamp. Each avatar is loaded at most once
 * per view instance, guarded by a flag, and uses the image loader and ready flag of the
 * SixinMessageAdapter passed to bind. updateAudio can later refresh the audio bubble's
 * SoundPlayLayout and hand it the adapter's audio player.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sixin.SixinMessage;
import com.xiaomi.channel.sixin.SixinMessageAdapter;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;

public class SixinMessageListItem extends LinearLayout {
    public static final int AVATAR_SIZE = 33;
    public static final int TEXT_PADDING = 41;
    public static final int LINK_FLAGS = 15;
    public static final int TIME_FORMAT_FLAGS = 21;
    public static final String EMPTY_STRING = "";
    public static final String EMPTY_STRING_ALT = "";
    public static final int MAX_BUBBLE_WIDTH = 48;
    public static final int MIN_BUBBLE_WIDTH = 37;
    public CheckBox deleteCheckBox;
    private LinearLayout messageContent;
    private TextView textView;
    private TextView audioLenDesc;
    private View audioLoading;
    private View senderAvatarArea;
    private SmartImageView senderAvatar;
    private View myAvatarArea;
    private SmartImageView myAvatar;
    private View leftPadding;
    private TextView timeStamp;
    private TextView senderName;
    private ImageView msgStatus;
    private View msgStatusSimFail;
    private TextView sendAudioTime;
    private ViewGroup bubbleArea;
    /**
     * Set on every bind. The avatar loaders and updateAudio read the image loader, ready flag,
     * names and audio player from it, so they must not run before bind.
     */
    SixinMessageAdapter conversation;
    /**
     * Once true, the matching avatar is not reloaded on later binds, even when the view is reused
     * for another message.
     */
    private boolean myAvatarLoaded = false;
    private boolean senderAvatarLoaded = false;
    private TransferListener networkListener;
    Context context;
    Handler handler;

    /**
     * Starts from the absolute date/time string and replaces it with a relative phrase when the
     * message is less than an hour from now in either direction, since the difference is taken as
     * an absolute value. Under 30 seconds a fixed phrase is used. Otherwise a minute count is
     * passed with half a minute added before rounding: 90000 ms gives 1.5 + 0.5 = 2.0, which
     * rounds to 2, and 120000 ms gives 2.5, which rounds to 3. A difference of exactly zero keeps
     * the absolute string.
     */
    public String formatTime(SixinMessage message) {
        String formattedTime = DateUtils.formatDateTime(this.context, message.createdTime,21);

        long ts = Math.abs(System.currentTimeMillis() - message.createdTime);
        if(ts > 0L && ts < 3600000L) {
            if(ts < 30000L) {
                formattedTime = this.context.getString(R.string.within_s_secs);
            } else {
                formattedTime = this.context.getString(R.string.within_1_hour, new Object[]{Long.valueOf(Math.round((double)ts * 1.0D / 60000.0D + 0.5D))});
            }
        }

        return formattedTime;
    }

    /**
     * This constructor leaves descendant focusability at its default, unlike the XML constructor
     * below.
     */
    public SixinMessageListItem(Context context) {
        super(context);
        this.context = context;
    }

    public SixinMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // block focus for all descendants
        this.setDescendantFocusability(393216);
    }

    /**
     * Creates the download listener lazily and keeps it across binds.
     */
    private void initNetworkListener() {
        if(networkListener == null) {
            networkListener = new ListItemDownloadListener(this);
        }

    }

    /**
     * Clears the previous bubble before inflating the new layout, so bubbleArea holds only this
     * one child; updateAudio relies on child 0 being that bubble. The parent check guards addView,
     * which rejects a view that already has a parent.
     */
    private void inflateBubble(int layout) {
        this.bubbleArea.removeAllViews();

        View bubbleView = LayoutInflater.from(this.context).inflate(layout, (ViewGroup)null, false);
        if(bubbleView.getParent() != null) {
            ViewGroup parent = (ViewGroup)bubbleView.getParent();
            if(parent != null) {
                parent.removeAllViews();
            }
        }

        this.bubbleArea.addView(bubbleView);
        ((ViewGroup)this.bubbleArea.getChildAt(0)).setVisibility(VISIBLE); 
    }

    /**
     * Puts the SoundPlayLayout back to its default state and drops any click handling left from an
     * earlier bind, before a new attachment, if there is one, is set.
     */
    private void resetAudioLayout(SoundPlayLayout layout) {
        layout.updateState(new AudioPlayEvent(3), SoundPlayLayout.DEFAULT_STATE);
        layout.setOnClickListener((OnClickListener)null);
        layout.setClickable(false);
    }

    private void bindAudioAttachment(SoundPlayLayout layout, Attachment attachment) {
        layout.setAttachment(attachment);
        layout.refreshState(SoundPlayLayout.DEFAULT_STATE);
    }

    /**
     * The text is colored, parsed for smileys, then linkified. LinkMovementMethod is what lets the
     * link spans respond to taps.
     */
    private void bindTextContent(SixinMessage message, String data) {
        this.textView.setTextColor(this.getResources().getColorStateList(R.drawable.read_black_color));
        SmileyParser.setSmileyText(this.textView, data, true);
        Linkify.addLinks(this.textView, LINK_FLAGS);
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Moves the larger horizontal padding to the left for incoming bubbles and to the right for
     * outgoing ones, and sets the top padding equal to the bottom padding. Example: left 10 and
     * right 20 become left 20 and right 10 when incoming, and stay left 10 and right 20 when
     * outgoing. Using max and min gives the same result however often a recycled view is rebound.
     */
    private void setBubbleBackground(boolean isIncomeMsg, int resId) {
        ViewGroup bubble = (ViewGroup)this.findViewById(resId);
        int paddingBottom = bubble.getPaddingBottom();
        int paddingLeft = bubble.getPaddingLeft();
        int paddingRight = bubble.getPaddingRight();
        if(isIncomeMsg) {
            bubble.setBackgroundResource(R.drawable.sms_msg_receive_bg);
            bubble.setPadding(Math.max(paddingLeft, paddingRight), paddingBottom, Math.min(paddingLeft, paddingRight), paddingBottom);
        } else {
            bubble.setBackgroundResource(R.drawable.sms_msg_sent_bg);
            bubble.setPadding(Math.min(paddingLeft, paddingRight), paddingBottom, Math.max(paddingLeft, paddingRight), paddingBottom);
        }

    }

    /**
     * Loads the owner's thumbnail with rounded corners, or shows the default picture when there is
     * no thumbnail name or image loading is disabled. The loader is passed as the pending loader
     * only while the adapter reports ready; otherwise null is passed.
     */
    private void loadMyAvatar() {
        if(!this.myAvatarLoaded) {
            String thumbUrl = PhotoNameUtil.getThumbnailName(WifiMessage$Buddy.getOwnerDetailFromContext(this.context).entry.photoUrl);
            com.loopj.android.image.PendingImageLoader imageLoader = this.conversation.getImageLoader();
            boolean stopped = this.conversation.isReady();
            this.myAvatar.setImageLoader(imageLoader);
            if(!TextUtils.isEmpty(thumbUrl) && !CommonUtils.isImageLoadingDisabled()) {
                this.myAvatar.setImageUrl(thumbUrl, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), stopped?imageLoader:null, new com.loopj.android.image.RoundedCornerProcessor());                
            } else {
                this.myAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
            }
            this.myAvatar.setOnClickListener(new NameCardClickListener(this));
            this.myAvatarLoaded = true;
        }

    }

    /**
     * Every status view is hidden at the start of each bind, so a recycled row shows none of the
     * previous message's indicators. Later steps turn on only what applies.
     */
    private void hideStatusViews() {
        this.audioLoading.setVisibility(GONE);
        this.msgStatus.setVisibility(GONE);
        this.msgStatusSimFail.setVisibility(GONE);
        this.audioLenDesc.setVisibility(GONE);
        this.sendAudioTime.setVisibility(GONE);
    }

    /**
     * The play layout is shown and reset even when there is no attachment. Background, status and
     * attachment are bound only when an attachment exists, because bindAudioStatus reads its
     * fields.
     */
    private void bindAudio(SixinMessage message) {
        Attachment attachment = message.attachment;
        boolean isIncomingMsg = message.direction.equals("") ? true : false;
        SoundPlayLayout soundPlayLayout = (SoundPlayLayout)this.findViewById(R.id.play);
        soundPlayLayout.setVisibility(VISIBLE);
        this.resetAudioLayout(soundPlayLayout);
        if(attachment != null) {
            this.setBubbleBackground(isIncomingMsg, R.id.bubble_area_audio);
            this.bindAudioStatus(message);
            this.bindAudioAttachment(soundPlayLayout, attachment);
        }

    }

    /**
     * Incoming audio shows the loading view while its thumbnail is still downloading, plus a
     * length label. Outgoing audio shows sendAudioTime instead. When attachment.height is 0 the
     * label is empty.
     */
    private void bindAudioStatus(SixinMessage message) {
        Attachment attachment = message.attachment;
        boolean isIncomingMsg = message.direction.equals("");
        if(isIncomingMsg) {
            if(AttachmentUtils.isDownloading(attachment.thumbnail)) {
                this.audioLoading.setVisibility(VISIBLE);
                this.audioLenDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                this.audioLoading.setVisibility(GONE);
            }

            this.audioLenDesc.setText(attachment.height != 0?String.format("", new Object[]{Integer.valueOf(attachment.height)}):"");
            this.audioLenDesc.setVisibility(VISIBLE);
        } else {
            this.sendAudioTime.setVisibility(VISIBLE);
            this.sendAudioTime.setText(attachment.height != 0?String.format("", new Object[]{Integer.valueOf(attachment.height)}):"");
        }

    }

    /**
     * Same loading scheme as loadMyAvatar, but the thumbnail name comes from the conversation's
     * display name, and senderName is set to the chat jid. Because of the flag, the click listener
     * keeps the message from the first bind.
     */
    private void loadSenderAvatar(SixinMessage message) {
        if(!this.senderAvatarLoaded) {
            String thumbUrl = PhotoNameUtil.getThumbnailName(this.conversation.getDisplayName());
            com.loopj.android.image.PendingImageLoader imageLoader = this.conversation.getImageLoader();
            boolean stopped = this.conversation.isReady();
            this.senderAvatar.setImageLoader(imageLoader);
            if(!TextUtils.isEmpty(thumbUrl) && !CommonUtils.isImageLoadingDisabled()) {
               this.senderAvatar.setImageUrl(thumbUrl, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), stopped?imageLoader:null, new com.loopj.android.image.RoundedCornerProcessor());
            } else {               
               this.senderAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
            }

            this.senderAvatar.setOnClickListener(new SixinNameCardClickListener(this,message));
            this.senderName.setText(this.conversation.getChatJid());
            this.senderAvatarLoaded = true;
        }

    }

    /**
     * Looks up text_view again because the bubble was just inflated. Smiley and link processing
     * are skipped for empty text, but the bubble background is set either way.
     */
    private void bindText(SixinMessage message) {
        this.textView = (TextView)this.findViewById(R.id.text_view);
        this.textView.setText(message.msg);
        boolean isIncomingMsg = false;
         if(message.direction.equals("")) {
            isIncomingMsg = true;
        }

        if(!TextUtils.isEmpty(message.msg)) {
            this.bindTextContent(message, message.msg);
        }

        this.setBubbleBackground(isIncomingMsg, R.id.bubble_area_text);
    }

    /**
     * Order matters here. Status views are hidden first, and the bubble is inflated before
     * bindText or bindAudio look up views inside it. A msgType other than 0 or 1 leaves bubbleArea
     * empty. The time stamp text is always set, but the view is shown only when isDeleted is true.
     */
    public void bind(SixinMessageAdapter conversation, SixinMessage message) {
        this.conversation = conversation;
        this.setLongClickable(false);
        this.initNetworkListener();
        this.hideStatusViews();
        if(message.direction.equals("")) {
            this.loadMyAvatar();
            this.senderAvatarArea.setVisibility(GONE);
            this.myAvatarArea.setVisibility(VISIBLE);
        } else {
            this.senderName.setVisibility(VISIBLE);
            this.senderAvatarArea.setVisibility(VISIBLE);
            this.myAvatarArea.setVisibility(GONE);
            this.loadSenderAvatar(message);
        }

        switch(message.msgType) {
        case 0:
            this.inflateBubble(R.layout.bubble_area_text);
            this.bindText(message);
            break;
        case 1:
            this.inflateBubble(R.layout.bubble_area_audio);
            this.bindAudio(message);
            break;
        default:
            break;
      }

        this.updateStatus(message);
        this.updateGravity(message);
        this.timeStamp.setVisibility(message.isDeleted ? VISIBLE : GONE);
        this.timeStamp.setText(this.formatTime(message));
    }

    /**
     * For outgoing text messages, isRead true shows the status icon together with leftPadding, and
     * false hides both. Outgoing non-text messages keep leftPadding but show no icon.
     */
    public void updateStatus(SixinMessage message) {
        boolean isIncoming = message.direction.equals("");
        if(isIncoming) {
            this.leftPadding.setVisibility(GONE);
            this.msgStatus.setVisibility(GONE);
        } else {
            this.leftPadding.setVisibility(VISIBLE);           
            if(message.msgType == 0) {
                if(message.isRead) {
                    this.msgStatus.setVisibility(VISIBLE);
                    this.msgStatus.setImageResource(R.drawable.sms_unsent);
                } else {
                    this.leftPadding.setVisibility(GONE);
                    this.msgStatus.setVisibility(GONE);
                }
            } else {
                this.msgStatus.setVisibility(GONE);
            }
        }

    }

    public void updateGravity(SixinMessage message) {
        boolean isIncoming = message.direction.equals("");
        if(isIncoming) {
            this.messageContent.setGravity(Gravity.LEFT);
        } else {
            this.messageContent.setGravity(Gravity.RIGHT);
        }

    }

    /**
     * Acts only on audio messages whose bubble holds a play view, and relies on bind having
     * inflated the audio bubble as bubbleArea's first child. Incoming audio is handed to the
     * adapter's audio player at once. Outgoing audio is handed over only when attachment.title
     * names an existing file.
     */
    public void updateAudio(SixinMessage message) {
        boolean isIncoming = message.direction.equals("") ? true : false;
        if(message != null && message.msgType == 1) {
            Attachment attachment = message.attachment;
            ViewGroup content = (ViewGroup)this.bubbleArea.getChildAt(0);
            SoundPlayLayout soundPlayLayout = (SoundPlayLayout)content.findViewById(R.id.play);
            if(soundPlayLayout != null) {
                if(isIncoming) {
                    soundPlayLayout.setAttachment(attachment);
                    soundPlayLayout.refreshState(SoundPlayLayout.DEFAULT_STATE);
                    soundPlayLayout.operateOnAttachment(0L, this.conversation.getAudioPlayer(), null, false);
                } else {
                    soundPlayLayout.setAttachment(attachment);
                    soundPlayLayout.refreshState(SoundPlayLayout.DEFAULT_STATE);
                    if(!TextUtils.isEmpty(attachment.title) && (new File(attachment.title)).isFile()) {
                        soundPlayLayout.operateOnAttachment(0L, this.conversation.getAudioPlayer(), null, false);
                    }
                }
            }
        }

    }

    /**
     * Runs once the XML children exist. bind and its helpers assume every field set here is
     * non-null, while textView is set later by bindText.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.messageContent = (LinearLayout)this.findViewById(R.id.message_content);
        this.leftPadding = this.findViewById(R.id.left_padding);
        this.senderAvatar = (SmartImageView)this.findViewById(R.id.sender_avatar);
        this.myAvatar = (SmartImageView)this.findViewById(R.id.my_avatar);
        this.senderAvatarArea = this.findViewById(R.id.sender_avatar_area);
        this.myAvatarArea = this.findViewById(R.id.my_avatar_area);
        this.timeStamp = (TextView)this.findViewById(R.id.time_stamp);
        this.senderName = (TextView)this.findViewById(R.id.sender_name);
        this.deleteCheckBox = (CheckBox)this.findViewById(R.id.deleteCheckBox);
        this.audioLenDesc = (TextView)this.findViewById(R.id.audio_len_desc);
        this.audioLoading = this.findViewById(R.id.audio_loading);
        this.bubbleArea = (ViewGroup)this.findViewById(R.id.bubble_area);
        this.msgStatus = (ImageView)this.findViewById(R.id.msg_status);
        this.msgStatusSimFail = this.findViewById(R.id.msg_status_sim_fail);
        this.sendAudioTime = (TextView)this.findViewById(R.id.send_audio_time);
    }

}
