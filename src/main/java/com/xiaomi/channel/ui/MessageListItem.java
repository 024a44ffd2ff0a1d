/*
 * Binds one chat message row. bindItem sets avatar visibility, puts a per-message bubble view into
 * bubbleArea according to the message type, runs that type's bind method, and then refreshes the
 * timestamp, selection checkbox, delivery status icon and gravity. Image, location and open-app
 * bubbles show local files when present; otherwise they start downloads only when auto-download
 * applies and the message id is not yet marked as requested. Three static 50-entry LRU caches
 * keyed by message id carry open-app bitmaps, load flags and content values across rows, and
 * animated emoji reuse MessageListItem$AnimemojiHolder entries. onFinishInflate must run before
 * bindItem, because it looks up the views that bindItem uses.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.image.ViewLoadTracker;
import com.xiaomi.channel.common.image.source.AnimemojiFileImage;
import com.xiaomi.channel.common.image.source.AnimemojiIndexImage;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.AnimemojiManager;
import com.xiaomi.channel.common.smiley.SmileyAvailability;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.smiley.model.SmileyPack;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.LRUCache;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMBitmapFactory;
import com.xiaomi.channel.common.utils.XMBitmapFactory.RefBitmap;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.OpenApplication;
import com.xiaomi.channel.data.OpenApplication2;
import com.xiaomi.channel.openApp.OpenAppGestureListener;
import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel.util.AttachmentDownloadMapTask;
import com.xiaomi.channel.util.AttachmentManagerUtils;
import com.xiaomi.channel.util.DateTimeUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import junit.framework.Assert;

public class MessageListItem extends LinearLayout {
    public static final String MIME_SPEEX = "audio/x-speex";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_MP4 = "video/mp4";
    public static final int TYPE_48 = 48;

    public static final int TYPE_ANIMEMOJI = 33;
    public static final int TYPE_41 = 41;
    public static final int TYPE_SYSTEM_TEXT = 15;
    public static final int TYPE_37 = 37;
    /**
     * Equal to the 45000 ms that bindSendingStatus compares against and schedules with.
     */
    public static final int SENDING_TIMEOUT_MS = 45000;
    /**
     * Takes six arguments: gender label, age, signature, company, school and intro. The last three
     * carry their own leading newline, so each non-empty one starts a new line.
     */
    public static final String FORMAT_WITH_AGE = "%1$s  %2$d   %3$s%4$s%5$s%6$s";
    /**
     * The age format without the age, taking five arguments.
     */
    public static final String FORMAT_WITHOUT_AGE = "%1$s %2$s%3$s%4$s%5$s";
    /**
     * The item last bound. bindItem reads the old value before overwriting it, so it can drop the
     * previous message's animated-emoji holder.
     */
    MessageItem messageItem;
    Context context;
    Handler handler;
    private TextView timeStampView;
    private LinearLayout messageContentLayout;
    private View leftPaddingView;
    private SmartImageView senderAvatar;
    private SmartImageView myAvatar;
    private View senderAvatarArea;
    private View myAvatarArea;
    private TextView senderNameView;
    public CheckBox deleteCheckBox;
    /**
     * Set by setSelectMode; updateDeleteCheckBox shows the checkbox only while this is true.
     */
    private boolean selectMode = false;
    /**
     * Latches once bindMyAvatar has run, so later binds of this row skip reloading the owner's
     * avatar.
     */
    private boolean myAvatarLoaded = false;
    /**
     * Latched by bindSenderAvatar only when the adapter is not a wifi buddy. In wifi buddy chats
     * the sender avatar and name are rebound on every bind.
     */
    private boolean senderAvatarLoaded = false;

    private TextView audioLenView;
    private View audioLoadingView;
    ViewGroup bubbleArea;

    private ImageView statusIcon;
    private TextView resendButton;
    private View simFailView;
    private TextView sendAudioTimeView;

    /**
     * Created once by ensureStatusListener and handed to the thumbnail and map downloads that this
     * row starts.
     */
    private TransferListener transferListener;
    private TextView contentView;
    MessageListAdapter adapter;

    private LayoutInflater layoutInflater;

    private TextView firstButton = null;
    private TextView secondButton = null;
    private TextView thirdButton = null;
    private TextView receiveProgressView;
    private TextView fileInfoView;
    private ImageView animemojiView;
    private View mapDownloadingView;
    private View downloadingThumbnailView;
    private View openAppDownloadingView;

    /**
     * Parses birthdays in bindNameAndDetail; each row has its own instance.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * bindOpenApp replaces this with the valuesCache entry for the message, which can be null.
     */
    private ContentValues contentValues = new ContentValues();

    /**
     * bindOpenApp replaces this with the bitmapCache entry for the bound message, which is null
     * when none is cached.
     */
    private XMBitmapFactory.RefBitmap openAppBitmap = new XMBitmapFactory.RefBitmap();
    private TextView openAppTitleView;
    private TextView openAppTextView;
    private TextView openAppSourceView;
    private TextView openAppActionView;
    SoundPlayLayout openAppAudioLayout;
    private static final String OPEN_APP_TYPE = "open_app";
    Attachment openAppImageAttachment;
    Attachment openAppAudioAttachment;
    private GestureDetector gestureDetector;
    /**
     * Static, so every row shares it. bindOpenAppImage stores acquired open-app bitmaps here by
     * message id, and bindOpenApp reads them back on later binds.
     */
    private static LRUCache<Long, XMBitmapFactory.RefBitmap> bitmapCache = new LRUCache<>(50);
    private Boolean openAppLoaded = Boolean.valueOf(false);
    /**
     * Per message id. Becomes true once bindOpenApp has started a MessageAttachmentLoadTask, so a
     * rebind while values are still missing does not start another one. It is reset to false when
     * the image thumbnail is named and not downloading.
     */
    private static LRUCache<Long, Boolean> loadedCache = new LRUCache<>(50);
    private OpenApplication openApplication;
    /**
     * Open-app fields by message id. bindOpenAppContent, bindOpenApp and handleItemClick treat a
     * missing entry as nothing to show or open.
     */
    static LRUCache<Long, ContentValues> valuesCache = new LRUCache<>(50);
    /**
     * Shown in the animated-emoji ImageView until loadImage replaces it; loaded once per row from
     * the application's resources.
     */
    private Drawable placeholderDrawable = AppGlobals.getApplication().getResources().getDrawable(R.drawable.animemoji_default_image);

    /**
     * Unlike the two-argument constructor, this one leaves the context field unset and keeps the
     * default descendant focusability.
     */
    public MessageListItem(Context context) {
        super(context);
    }

    public MessageListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setContext(context);
        // Children never take focus, so focus stays on the row itself rather than on its buttons
        // or text views.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Sends a "read" receipt only when the message is not local and its row has a non-empty
     * sender_sms_id. The receipt goes to senderJid with "/" and the sender device id appended when that
     * id is present. The cursor is closed even if reading from it throws.
     */
    public static void markSmsAsRead(Context context, String messageId, String senderJid) {
        String senderSmsId = null;
        if (!JIDUtils.isLocalJid(senderJid)) {
            Cursor query = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[]{"sender_sms_id", "sender_device_id"}, "_id = ?", new String[]{String.valueOf(messageId)}, null);
            String senderDeviceId;
            try {
                // When no row matches the id, senderSmsId stays null and no receipt is sent.
                if (query.moveToFirst()) {
                    senderSmsId = query.getString(0);
                    senderDeviceId = query.getString(1);
                } else {
                    senderDeviceId = null;
                }
            } finally {
                query.close();
            }
            if (!TextUtils.isEmpty(senderSmsId)) {
                StringBuilder stringBuilder = new StringBuilder(senderJid);
                if (!TextUtils.isEmpty(senderDeviceId)) {
                    stringBuilder.append("/").append(senderDeviceId);
                }
                MLServiceClient.sendAckReceipt(stringBuilder.toString(), "read", senderSmsId, true, context);
            }
        }
    }

    /**
     * Sizes the image params from the thumbnail maxima and the bitmap's sides. For example, with
     * maxWidth 200 and maxHeight 300, a 600x900 bitmap is taller than wide, so height becomes 300
     * and width becomes 200*600/900 = 133; the width is then raised to minWidth if it is below it.
     */
    private void fitThumbnailSize(ViewGroup.LayoutParams layoutParams, Bitmap bitmap) {
        int maxHeight = this.context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        int maxWidth = this.context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        int minHeight = this.context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height_smallest);
        int minWidth = this.context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width_smallest);
        // A bitmap below both maxima keeps WRAP_CONTENT (-2) on both sides. The minimum clamps
        // below are then skipped, because width stays -2.
        if (bitmap.getHeight() < maxHeight && bitmap.getWidth() < maxWidth) {
            layoutParams.width = -2;
            layoutParams.height = -2;
        } else if (bitmap.getHeight() > bitmap.getWidth()) {
            layoutParams.height = maxHeight;
            layoutParams.width = (maxWidth * bitmap.getWidth()) / bitmap.getHeight();
        } else {
            layoutParams.width = maxWidth;
            layoutParams.height = (maxHeight * bitmap.getHeight()) / bitmap.getWidth();
        }
        // The clamps apply only to scaled sizes. For example, a 1000x100 bitmap with maxWidth 200
        // and maxHeight 300 gets width 200 and height 300*100/1000 = 30, which is raised to
        // minHeight if that is larger.
        if (layoutParams.width != -2) {
            if (layoutParams.height < minHeight) {
                layoutParams.height = minHeight;
            }
            if (layoutParams.width < minWidth) {
                layoutParams.width = minWidth;
            }
        }
    }

    /**
     * Pushes an AudioPlayEvent built with 3 in the default state and removes click handling. This
     * way a reused SoundPlayLayout keeps no listener from the message it showed before.
     */
    private void resetSoundPlayLayout(SoundPlayLayout soundPlayLayout) {
        soundPlayLayout.updateState(new AudioPlayEvent(3), SoundPlayLayout.DEFAULT_STATE);
        soundPlayLayout.setOnClickListener(null);
        soundPlayLayout.setClickable(false);
    }

    private void bindSoundAttachment(SoundPlayLayout soundPlayLayout, Attachment attachment) {
        soundPlayLayout.setAttachment(attachment);
        soundPlayLayout.refreshState(SoundPlayLayout.DEFAULT_STATE);
    }

    /**
     * A non-empty title is opened as a local file path. The attachment's url field is passed as
     * the intent's MIME type, and startActivityForResult needs the Context to be an Activity.
     */
    void openImageAttachment(Attachment attachment) {
        Intent intent = new Intent(getContext(), ImageViewAndDownloadActivity.class);
        if (!TextUtils.isEmpty(attachment.title)) {
            intent.setDataAndType(Uri.fromFile(new File(attachment.title)), attachment.url);
        } else {
            // Without a local file, the thumbnail file is opened instead. The attachment id goes
            // into the ext_download_attachment_id extra, and the attachment is cached before the
            // viewer starts.
            String thumbnailPath = AttachmentUtils.getThumbnailPath(attachment.thumbnail);
            intent.setDataAndType(Uri.fromFile(new File(thumbnailPath)), attachment.url);
            intent.putExtra("ext_download_attachment_id", attachment.attachmentId);
            AttachmentUtils.cacheAttachment(attachment);
        }
        // The ext_doodle extra is set to true in both cases.
        intent.putExtra("ext_doodle", true);
        ((Activity) getContext()).startActivityForResult(intent, ImageViewAndDownloadActivity.DEFAULT_SCREEN_FLAG);
    }

    /**
     * Shows the open-app image area. A local file (non-empty title) is loaded with 480 and 800
     * bounds and widened to open_app_pic_width, with the height kept in proportion. For example, a
     * 480x640 bitmap at width 300 gets height 300*640/480 = 400.
     */
    void bindOpenAppImage(MessageItem messageItem, ImageView imageView) {
        ((FrameLayout) findViewById(R.id.bubble_openapp_image_area)).setVisibility(View.VISIBLE);
        this.openAppDownloadingView.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.height = -2;
        if (!checkSdCardAvailable()) {
            // An OutOfMemoryError while decoding is caught and ignored, so the image view gets no
            // new bitmap.
            try {
                XMBitmapFactory.RefBitmap loadBitmapSizedBlurred;
                if (!TextUtils.isEmpty(this.openAppImageAttachment.title)) {
                    loadBitmapSizedBlurred = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(this.openAppImageAttachment.title, false, 480, 800);
                    if (loadBitmapSizedBlurred != null) {
                        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.open_app_pic_width);
                        layoutParams.height = (layoutParams.width * loadBitmapSizedBlurred.bitmap.getHeight()) / loadBitmapSizedBlurred.bitmap.getWidth();
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(loadBitmapSizedBlurred.bitmap);
                        loadBitmapSizedBlurred.acquire();
                        // Acquired before caching, so bindOpenApp can show this bitmap again for
                        // the same message id without loading it.
                        bitmapCache.put(Long.valueOf(messageItem.msgId), loadBitmapSizedBlurred);
                    }
                } else if (AttachmentUtils.isSkippedId(this.openAppImageAttachment.attachmentId)) {
                    // A skipped attachment id only shows the downloading view and makes no new
                    // request.
                    this.openAppDownloadingView.setVisibility(View.VISIBLE);
                } else if (CommonUtils.shouldAutoDownload(this.context) && !ComposeMessageActivity.isDownloadRequested(messageItem.msgId) && !CommonUtils.isSdCardFull()) {
                    // A download starts only when auto-download applies, the card isn't full and
                    // this message id has no earlier request. Marking the id keeps rebinds from
                    // starting a second download.
                    AttachmentUtils.downloadAttachment(getContext(), this.openAppImageAttachment, 2);
                    this.openAppDownloadingView.setVisibility(View.VISIBLE);
                    ComposeMessageActivity.markDownloadRequested(messageItem.msgId);
                }
            } catch (OutOfMemoryError e) {
            }
        }
        // Set in every case, so the image stays clickable even when no bitmap loaded.
        imageView.setOnClickListener(new MessageAttachmentClickListener(this));
    }

    /**
     * Runs only for attachments with a thumbnail name, and reaching type 3 fails a junit
     * assertion, which throws. When the full file isn't on disk and the manager tracks the
     * thumbnail name, the percent is bytes so far times 100 over size. For example, 512 of 2048
     * gives 25%, and size 0 shows 100% instead of dividing by zero.
     */
    private void updateReceivedImageProgress(MessageItem messageItem, Attachment attachment) {
        View findViewById = findViewById(R.id.received_image_downloading);
        if (attachment != null && !TextUtils.isEmpty(attachment.thumbnail)) {
            if (messageItem.msgType == 3) {
                Assert.assertTrue(false);
            } else if (TextUtils.isEmpty(attachment.title) || !new File(attachment.title).isFile()) {
                if (AttachmentManagerUtils.containsName(attachment.thumbnail)) {
                    this.receiveProgressView.setVisibility(View.VISIBLE);
                    findViewById.setVisibility(View.VISIBLE);
                    long valueByName = AttachmentManagerUtils.getValueByName(attachment.thumbnail);
                    if (attachment.size == 0) {
                        this.receiveProgressView.setText("100%");
                    } else {
                        this.receiveProgressView.setText(((int) ((valueByName * 100) / attachment.size)) + "%");
                    }
                } else {
                    // When the manager does not track the name, the downloading image view is
                    // hidden.
                    findViewById.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The percentage view starts hidden and shows only while the attachment id is downloading. For
     * example, 300 of 1200 bytes gives 25%, and size 0 shows 100%.
     */
    private void updateSentImageProgress(MessageItem messageItem, Attachment attachment, int i, ViewGroup viewGroup) {
        TextView textView = (TextView) viewGroup.findViewById(R.id.sent_image_progress);
        textView.setVisibility(View.GONE);
        if (attachment != null) {
            if (messageItem.msgType == 3) {
                Assert.assertTrue(false);
            } else if (AttachmentUtils.isDownloading(Long.valueOf(attachment.attachmentId))) {
                textView.setVisibility(View.VISIBLE);
                long progress = AttachmentUtils.getProgress(Long.valueOf(attachment.attachmentId));
                if (attachment.size == 0) {
                    textView.setText("100%");
                } else {
                    textView.setText(((int) ((progress * 100) / attachment.size)) + "%");
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and the first match sets the text. The order is: robot key;
     * inbound from the system buddy; inbound from one fixed sender; the exact profile-completion
     * text; the MSG_TO and PUT_TXT patterns; the say-hello and ask-who phrases; and finally plain
     * smiley text.
     */
    private void setTextContent(MessageItem messageItem, String text) {
        String stringBuilder;
        CharSequence charSequence = text;
        // Reset first, because several branches below recolor the text and the view is reused
        // between messages.
        this.contentView.setTextColor(getResources().getColorStateList(R.drawable.read_black_color));
        if (SubscriptionUtils.isRobotKey(text)) {
            for (int i = 0; i < SubscriptionUtils.ROBOT_KEYS.length; i++) {
                if (SubscriptionUtils.ROBOT_KEYS[i].equals(text)) {
                    // Shows the robot's name followed by the subscribe suffix, with only the
                    // suffix clickable through that robot's entry.
                    stringBuilder = new StringBuilder(this.context.getString(SubscriptionUtils.robotNameResIds[i])).append(this.context.getString(R.string.subscribe_sub)).toString();
                    SubscriptionUtils.robotEntries[i].setContext(this.context);
                    this.contentView.setText(CommonUtils.makeClickable(stringBuilder, this.context.getString(R.string.subscribe_sub), SubscriptionUtils.robotEntries[i]));
                    break;
                }
            }
        } else if (messageItem.inbound && adapter.isSystemBuddy()) {
            // Only the substring matching the key resource becomes clickable; the rest of the text
            // is shown as is.
            this.contentView.setText(CommonUtils.makeClickable(text, this.context.getString(R.string.weibo_unbinded_key), new WeiboBindClickSpan(this)));
        } else {
            if (messageItem.inbound && "114@xiaomi.com".equals(messageItem.address)) {
                // The text is parsed as HTML, and smileys are drawn at 1.35 times the text size.
                // Each MIID_PATTERN match then becomes a link, with the miid scheme put in front
                // of the matched text.
                if (MLCommonUtils.MIID_PATTERN.matcher(text).find()) {
                    Spanned fromHtml = Html.fromHtml(text.toString());
                    this.contentView.setText(SmileyParser.getInstance().toSmileySpannable(this.context, fromHtml, (float) (((double) this.contentView.getTextSize()) * 1.35d), true, true));
                    this.contentView.setTextColor(getResources().getColor(R.color.black_75_transparent));
                    Linkify.addLinks(this.contentView, MLCommonUtils.MIID_PATTERN, "miid");
                } else {
                    stringBuilder = getContext().getString(R.string.click_to_get_friends);
                    // The click_to_get_friends substring is made clickable only when the text
                    // contains it; otherwise the plain text is shown with smileys.
                    if (text.contains(stringBuilder)) {
                        charSequence = CommonUtils.makeClickable(text, stringBuilder, new MessageSearchFriendClickListener(this));
                    }
                    SmileyParser.setSmileyText(this.contentView, charSequence);
                    // Linkify.ALL turns web addresses, email addresses, phone numbers and map
                    // addresses into links.
                    Linkify.addLinks(this.contentView, Linkify.ALL);
                }
            } else if (messageItem.inbound && text.equals(getResources().getString(R.string.complete_information_msg_sned))) {
                // The sent wording must match exactly. The receiver then sees the receive wording,
                // with only its keyword clickable.
                this.contentView.setText(CommonUtils.makeClickable(getResources().getString(R.string.complete_information_msg_receive), getResources().getString(R.string.complete_imformation_msg_keyword), new CompleteInfoClickSpan(this)));
            } else if (MLCommonUtils.MSG_TO_PATTERN.matcher(text).find()) {
                // Both pattern branches parse HTML, recolor the text, and link the matches under
                // the msgto or puttxt scheme.
                Spanned fromHtml = Html.fromHtml(text.toString());
                SmileyParser.setSmileyText(this.contentView, fromHtml);
                this.contentView.setTextColor(getResources().getColor(R.color.black_75_transparent));
                Linkify.addLinks(this.contentView, MLCommonUtils.MSG_TO_PATTERN, "msgto");
            } else if (MLCommonUtils.PUT_TXT_PATTERN.matcher(text).find()) {
                Spanned fromHtml = Html.fromHtml(text.toString());
                SmileyParser.setSmileyText(this.contentView, fromHtml);
                this.contentView.setTextColor(getResources().getColor(R.color.black_75_transparent));
                Linkify.addLinks(this.contentView, MLCommonUtils.PUT_TXT_PATTERN, "puttxt");
            } else if (text.contains(getResources().getString(R.string.say_hello))) {
                this.contentView.setText(CommonUtils.makeClickable(text, getResources().getString(R.string.say_hello), new SendHelloClickListener(this)));
            } else if (text.contains(getResources().getString(R.string.ask_who))) {
                this.contentView.setText(CommonUtils.makeClickable(text, getResources().getString(R.string.ask_who), new AskClickListener(this)));
            } else {
                // Smileys scale with the view: at a text size of 20 px they are drawn at 27 px.
                this.contentView.setText(SmileyParser.getInstance().toSmileySpannable(this.context, text, (float) (((double) this.contentView.getTextSize()) * 1.35d), true, true));
                Linkify.addLinks(this.contentView, Linkify.ALL);
            }
        }
        // Needed so that ClickableSpans and Linkify links in the text react to taps.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When fromClick is true, the animation plays after loading. When it is false, it
     * plays only for an inbound message in folder 0 or an outbound message whose delivery status
     * is 1. A holder that is already cached is moved under this row and reused in place of a new
     * load.
     */
    void bindAnimemoji(MessageItem messageItem, boolean fromClick) {
        ViewLoadTracker noTracker = null;
        int playsAsOutbound = 1;
        // Type 33 skips loadBubbleView, so the bubble is cleared here before anything is added.
        this.bubbleArea.removeAllViews();
        MessageListItem$AnimemojiHolder find = MessageListItem$AnimemojiHolder.find(getContext(), messageItem);
        if (find != null) {
            // A View can have only one parent, so the cached layout is first detached from the row
            // it was in. removeAllViews clears every child of that old parent, not only this
            // layout.
            ViewGroup viewGroup = (ViewGroup) find.contentLayout.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            this.bubbleArea.addView(find.contentLayout);
            return;
        }
        // With no usable cached holder, a square placeholder image sized by message_animemoji_size
        // is shown first.
        int dimension = (int) (this.context.getResources().getDimension(R.dimen.message_animemoji_size));
        this.animemojiView = new ImageView(this.context);
        this.animemojiView.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));
        this.animemojiView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.animemojiView.setImageDrawable(this.placeholderDrawable);
        this.bubbleArea.addView(this.animemojiView);
        SmileyPack smileyPack = AnimemojiManager.findAnimemoji(getContext(), messageItem.text);
        // The same fallback as in the holder constructor: a pack built from the message text.
        if (smileyPack == null) {
            smileyPack = new SmileyPack(messageItem.text);
        }
        if (smileyPack.hasFile()) {
            // A pack without an index goes on only when isAnimemojiDownloaded is false and the
            // file exists. When both are false, a download task starts if the manager reports
            // AVAILABLE. Every other case returns with only the placeholder shown.
            if (!smileyPack.hasIndex()) {
                if (!AnimemojiManager.isAnimemojiDownloaded(this.context, smileyPack.getName())) {
                    if (!smileyPack.fileExists()) {
                        // The callback receives this row, the message and the fromClick flag; the
                        // pack name is the task's only argument.
                        AnimemojiDownloadTask downloadTask = new AnimemojiDownloadTask(this.context, new ReloadAfterDownloadCallback(this, messageItem, fromClick));
                        if (AnimemojiManager.getAvailability() == SmileyAvailability.AVAILABLE) {
                            String[] strArr = new String[1];
                            strArr[0] = smileyPack.getName();
                            AsyncTaskUtils.executeTask(downloadTask, strArr);
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            }
            // Registers the view with the fling state before loading. The loader gets that state
            // as its tracker only while the adapter is flinging, and null otherwise.
            this.adapter.flingUtils.flingState.track(this.animemojiView);
            if (smileyPack.hasIndex()) {
                this.adapter.smileyParser.loadImage(new AnimemojiIndexImage(smileyPack), this.animemojiView, this.adapter.flingUtils.flinging ? this.adapter.flingUtils.flingState : null);
            } else {
                this.adapter.smileyParser.loadImage(new AnimemojiFileImage(smileyPack), this.animemojiView, this.adapter.flingUtils.flinging ? this.adapter.flingUtils.flingState : noTracker);
            }
            if (fromClick) {
                // A tap goes straight to refreshAnimemoji once the static image load is queued.
                refreshAnimemoji(messageItem);
                return;
            }
            boolean playsAsInbound;
            if (messageItem.inbound && messageItem.folder == 0) {
                playsAsInbound = true;
            } else {
                playsAsInbound = false;
            }
            if (messageItem.inbound || messageItem.getDeliveryStatus() != 1) {
                playsAsOutbound = 0;
            }
            if (playsAsInbound || playsAsOutbound != 0) {
                refreshAnimemoji(messageItem);
            }
        } else {
            // A pack without a file only logs a debug message and leaves the placeholder.
            MyLog.debug("\u8868\u60c5\u6d88\u606f\u65e0\u6548");
        }
    }

    /**
     * Puts the larger horizontal padding on the bubble's own side and sets the top padding equal
     * to the bottom padding. For example, with left 10 and right 20, inbound gets left 20 and
     * right 10, and outbound gets left 10 and right 20, whatever the previous direction was.
     */
    private void setBubbleBackground(boolean inbound, int bubbleAreaResId) {
        ViewGroup viewGroup = (ViewGroup) findViewById(bubbleAreaResId);
        int paddingBottom = viewGroup.getPaddingBottom();
        int paddingLeft = viewGroup.getPaddingLeft();
        int paddingRight = viewGroup.getPaddingRight();
        if (inbound) {
            viewGroup.setBackgroundResource(R.drawable.sms_msg_receive_bg);
            viewGroup.setPadding(Math.max(paddingLeft, paddingRight), paddingBottom, Math.min(paddingLeft, paddingRight), paddingBottom);
            return;
        }
        viewGroup.setBackgroundResource(R.drawable.sms_msg_sent_bg);
        viewGroup.setPadding(Math.min(paddingLeft, paddingRight), paddingBottom, Math.max(paddingLeft, paddingRight), paddingBottom);
    }

    /**
     * Fetches this message's bubble view for the given kind and layout and makes it the only child
     * of bubbleArea. Every path returns false, so each caller in bindItem goes on to its bind
     * method.
     */
    private boolean loadBubbleView(long msgId, int kind, int layoutRes) {
        this.bubbleArea.removeAllViews();
        View cachedView = MessageViewCache.getView(this.layoutInflater, msgId, kind, layoutRes);
        // A view still attached to another row is detached first; removeAllViews empties that
        // whole parent.
        if (cachedView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) cachedView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        }
        this.bubbleArea.addView(cachedView);
        ((ViewGroup) this.bubbleArea.getChildAt(0)).setVisibility(View.VISIBLE);
        return false;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Fills the name, id line and profile detail of a friend card from the adapter's buddy and the
     * activity's BuddyEntryDetail. The name is the remark name, else the nickname, else empty.
     * With isRecommend true the id comes from the message text; with false it comes from the
     * message address.
     */
    private void bindNameAndDetail(boolean isRecommend) {
        this.contentView = (TextView) findViewById(R.id.content);
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView uuidView = (TextView) findViewById(R.id.UUID);
        MLCommonUtils.formatTags(this.context, this.adapter.getBuddy().tags);
        String nickname = this.adapter.getBuddy().nickname;
        String displayName = this.adapter.getBuddy().remarkName;
        if (TextUtils.isEmpty(displayName)) {
            if (!TextUtils.isEmpty(nickname)) {
                displayName = nickname;
            } else {
                displayName = "";
            }
        }
        nameView.setText(displayName);
        if (isRecommend) {
            uuidView.setText(getResources().getString(R.string.friend_recommend_bubble_UUID, new Object[]{JIDUtils.getLocalPart(this.messageItem.text)}));
        } else {
            uuidView.setText(getResources().getString(R.string.friend_recommend_bubble_UUID, new Object[]{JIDUtils.getLocalPart(this.messageItem.address)}));
        }
        // Requires the Context to be a ComposeMessageActivity. Without a detail, the birthday,
        // signature, work info and detail info are all treated as missing.
        BuddyEntryDetail buddyDetail = ((ComposeMessageActivity) this.context).getBuddyDetail();
        // str holds the birthday here, and later the formatted detail text.
        String str = buddyDetail == null ? null : buddyDetail.entry.birthday;
        String userDescription = buddyDetail == null ? null : this.adapter.getBuddy().signature;
        if (userDescription == null) {
            userDescription = "";
        }
        String companyInfo = buddyDetail == null ? null : buddyDetail.entry.workInfo;
        if (companyInfo == null) {
            companyInfo = "";
        } else {
            // Company, school and intro get a leading newline only when present, so absent parts
            // add no empty lines.
            companyInfo = "\n" + companyInfo;
        }
        String schoolInfo = buddyDetail == null ? null : buddyDetail.entry.detailInfo;
        if (schoolInfo == null) {
            schoolInfo = "";
        } else {
            schoolInfo = "\n" + schoolInfo;
        }
        // The intro also treats an empty string as absent, unlike the null checks above. Those
        // keep an empty work or detail string and still add its newline.
        String intro = this.adapter.getBuddy().bio;
        if (TextUtils.isEmpty(intro)) {
            intro = "";
        } else {
            intro = "\n" + intro;
        }
        String genderLabel = CommonUtils.getProfileLabel(this.context, this.adapter.getBuddy().gender);
        int age = -1;
        if (!(buddyDetail == null || buddyDetail.entry.birthday == null)) {
            try {
                // Date.getYear returns the year minus 1900. So for current year Y and birth year
                // B, this is Y - (B - 1900) - 1900 = Y - B. A parse failure leaves age at -1.
                age = (Calendar.getInstance().get(1) - this.dateFormat.parse(str).getYear()) - 1900;
            } catch (ParseException e) {
            }
        }
        // An age of 0 or less, including a failed parse or a birthday in the current year, uses
        // the format without age.
        if (age <= 0) {
            str = String.format(FORMAT_WITHOUT_AGE, new Object[]{genderLabel, userDescription, companyInfo, schoolInfo, intro});
        } else {
            str = String.format(FORMAT_WITH_AGE, new Object[]{genderLabel, Integer.valueOf(age), userDescription, companyInfo, schoolInfo, intro});
        }
        // Trimmed because the formats add spaces: with every part empty, the no-age format yields
        // a single space, and the view is then hidden.
        if (TextUtils.isEmpty(str.trim())) {
            this.contentView.setVisibility(View.GONE);
            return;
        }
        this.contentView.setVisibility(View.VISIBLE);
        this.contentView.setText(str);
    }

    /**
     * Rows are reused, so every status view is hidden first and the later steps of bindItem show
     * only what applies.
     */
    private void hideAllStatusViews() {
        this.audioLoadingView.setVisibility(View.GONE);
        this.statusIcon.setVisibility(View.GONE);
        this.resendButton.setVisibility(View.GONE);
        this.simFailView.setVisibility(View.GONE);
        this.audioLenView.setVisibility(View.GONE);
        this.sendAudioTimeView.setVisibility(View.GONE);
    }

    /**
     * Loads the owner's avatar thumbnail with rounded corners and the default picture as
     * placeholder. An empty URL or an unmounted card shows the default picture alone. The loader
     * is passed only while the adapter's activity is active.
     */
    private void bindMyAvatar() {
        if (!this.myAvatarLoaded) {
            // The owner buddy comes from BuddyCache by the owner buddy id read for this context.
            String photoUrl = PhotoNameUtil.getThumbnailUrl(BuddyCache.getById(WifiMessage$Buddy.getOwnerBuddyId(this.context), this.context).photoUrl);
            com.loopj.android.image.PendingImageLoader imageLoader = this.adapter.getImageLoader();
            boolean isActivityActive = this.adapter.isActivityActive();
            this.myAvatar.setImageLoader(imageLoader);
            if (TextUtils.isEmpty(photoUrl) || CommonUtils.isSdCardUnmounted()) {
                this.myAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_list_picture_boy));
            } else {
                this.myAvatar.setImageUrl(photoUrl, new com.loopj.android.image.BitmapImage(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_list_picture_boy)).getBitmap()), isActivityActive ? imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
            }
            this.myAvatar.setOnClickListener(new MyAvatarNameCardClickListener(this));
            this.myAvatarLoaded = true;
        }
    }

    private void ensureStatusListener() {
        if (this.transferListener == null) {
            this.transferListener = new DownloadRefreshCallback(this);
        }
    }

    /**
     * Builds the friend-recommend card. If a detail exists and its profile score is below 70, two
     * buttons show, the second for completing the profile. Otherwise, including when there is no
     * detail, only the third button shows.
     */
    private void bindFriendRecommend() {
        bindNameAndDetail(false);
        SmartImageView smartImageView = (SmartImageView) findViewById(R.id.avatar);
        smartImageView.setVisibility(View.VISIBLE);
        String photoUrl = PhotoNameUtil.getThumbnailUrl(this.adapter.getBuddy().photoUrl);
        // The same avatar fallback as bindMyAvatar, but with no loader passed.
        if (TextUtils.isEmpty(photoUrl) || CommonUtils.isSdCardUnmounted()) {
            smartImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_list_picture_boy));
        } else {
            smartImageView.setImageUrl(photoUrl, new com.loopj.android.image.BitmapImage(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_list_picture_boy)).getBitmap()), null, new com.loopj.android.image.RoundedCornerProcessor());
        }
        this.firstButton = (TextView) findViewById(R.id.btn1);
        this.secondButton = (TextView) findViewById(R.id.btn2);
        this.thirdButton = (TextView) findViewById(R.id.btn3);
        BuddyEntryDetail buddyDetail = ((ComposeMessageActivity) this.context).getBuddyDetail();
        TextView textView = null;
        if (buddyDetail != null && NameCardActivity.calculateProfileScore(buddyDetail, (CommonApplication) this.context.getApplicationContext()) < 70) {
            this.firstButton.setVisibility(View.VISIBLE);
            this.secondButton.setVisibility(View.VISIBLE);
            this.thirdButton.setVisibility(View.GONE);
            textView = this.firstButton;
            this.secondButton.setText(R.string.complete_information);
            this.secondButton.setOnClickListener(new SendSmsClickListener(this));
        } else {
            this.firstButton.setVisibility(View.GONE);
            this.secondButton.setVisibility(View.GONE);
            this.thirdButton.setVisibility(View.VISIBLE);
            this.thirdButton.setBackgroundResource(R.drawable.mini_card_bottom_btn_bg);
            textView = this.thirdButton;
        }
        // The greeting button reads who_are_you for buddy type 7 and greeting for any other type.
        textView.setText(this.adapter.getBuddy().buddyType != 7 ? R.string.greeting : R.string.who_are_you);
        textView.setOnClickListener(new GreetingSmsClickListener(this));
    }

    /**
     * Loads the sender's avatar from the message's photo name, with the same fallbacks as
     * bindMyAvatar, and shows the message's wifiAddress as the sender name.
     */
    private void bindSenderAvatar(MessageItem messageItem) {
        if (!this.senderAvatarLoaded) {
            String photoUrl = PhotoNameUtil.getThumbnailUrl(messageItem.photoName);
            com.loopj.android.image.PendingImageLoader imageLoader = this.adapter.getImageLoader();
            boolean isActivityActive = this.adapter.isActivityActive();
            this.senderAvatar.setImageLoader(imageLoader);
            if (TextUtils.isEmpty(photoUrl) || CommonUtils.isSdCardUnmounted()) {
                this.senderAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_list_picture_boy));
            } else {
                this.senderAvatar.setImageUrl(photoUrl, new com.loopj.android.image.BitmapImage(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_list_picture_boy)).getBitmap()), isActivityActive ? imageLoader : null, new com.loopj.android.image.RoundedCornerProcessor());
            }
            this.senderAvatar.setOnClickListener(new MessageNameCardClickListener(this, messageItem));
            this.senderNameView.setText(messageItem.wifiAddress);
            if (!this.adapter.isWifiBuddy()) {
                this.senderAvatarLoaded = true;
            }
        }
    }

    /**
     * Builds a name card for the account named in the message text.
     */
    private void bindNameCard() {
        bindNameAndDetail(true);
        SmartImageView smartImageView = (SmartImageView) findViewById(R.id.avatar);
        smartImageView.setVisibility(View.VISIBLE);
        String photoUrl = PhotoNameUtil.getThumbnailUrl(this.adapter.getBuddy().photoUrl);
        if (TextUtils.isEmpty(photoUrl) || CommonUtils.isSdCardUnmounted()) {
            smartImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_list_picture_boy));
        } else {
            smartImageView.setImageUrl(photoUrl, new com.loopj.android.image.BitmapImage(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_list_picture_boy)).getBitmap()), null, new com.loopj.android.image.RoundedCornerProcessor());
        }
        // Account type 7 gets add-friend and just-talk buttons; any other type gets a single
        // begin-chat button.
        int typeByAccount = BuddyCache.getTypeByAccount(this.messageItem.text, this.context);
        this.firstButton = (TextView) findViewById(R.id.btn1);
        this.secondButton = (TextView) findViewById(R.id.btn2);
        this.thirdButton = (TextView) findViewById(R.id.btn3);
        // Tapping the avatar goes to MessageContactCardListener for this row.
        smartImageView.setOnClickListener(new MessageContactCardListener(this));
        if (typeByAccount == 7) {
            this.firstButton.setVisibility(View.VISIBLE);
            this.secondButton.setVisibility(View.VISIBLE);
            this.firstButton.setText(R.string.add_friend_in_bubble);
            this.secondButton.setText(R.string.just_talk);
            this.thirdButton.setVisibility(View.GONE);
            this.firstButton.setOnClickListener(new MessageAddFriendClickListener(this, typeByAccount));
            this.secondButton.setOnClickListener(new MessageListItemComposeMessageClickListener(this));
            return;
        }
        this.firstButton.setVisibility(View.GONE);
        this.secondButton.setVisibility(View.GONE);
        this.thirdButton.setVisibility(View.VISIBLE);
        this.thirdButton.setBackgroundResource(R.drawable.mini_card_bottom_btn_bg);
        this.thirdButton.setText(R.string.namecard_begin_chat);
        this.thirdButton.setOnClickListener(new ComposeMessageOpenListener(this));
    }

    private void bindAnimemojiMessage(MessageItem messageItem) {
        bindAnimemoji(messageItem, false);
    }

    private void bindImageMessage(MessageItem messageItem) {
        if (messageItem.inbound) {
            bindReceivedImage(messageItem);
        } else {
            bindSentImage(messageItem);
        }
    }

    // Shows a toast when the sd card can't be used; the caller always goes on.
    final boolean checkSdCardAvailable() {
        // At most one toast shows: the first matching condition, checked in the order unavailable,
        // unmounted, full.
        if (CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(this.context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isSdCardUnmounted()) {
            Toast.makeText(this.context, R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(this.context, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * In select mode the box is checked for selected ids, or for unselected ids when the adapter's
     * isSelectionMode is true. For example, with {5} selected, row 7 is unchecked in the first
     * case and checked in the second.
     */
    private void updateDeleteCheckBox() {
        boolean checked = false;
        CheckBox checkBox = this.deleteCheckBox;
        checkBox.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);
        if (this.selectMode) {
            boolean contains = this.adapter.getSelectedIds().contains(Long.valueOf(this.messageItem.msgId));
            if (this.adapter.isSelectionMode()) {
                if (!contains) {
                    checked = true;
                }
            } else {
                checked = contains;
            }
            checkBox.setChecked(checked);
        }
    }

    /**
     * Shows a received image. It uses the full local file when the title names one, else the
     * thumbnail, else a placeholder plus a thumbnail download. Media type 17 gets the fixed gif
     * size and a play button. All indicators start hidden on each bind because the row is reused.
     */
    private void bindReceivedImage(MessageItem messageItem) {
        boolean isGif;
        int picWidth = this.context.getResources().getDimensionPixelSize(R.dimen.pic_width);
        int picHeight = this.context.getResources().getDimensionPixelSize(R.dimen.pic_height);
        int gifWidth = this.context.getResources().getDimensionPixelSize(R.dimen.gif_pic_width);
        int gifHeight = this.context.getResources().getDimensionPixelSize(R.dimen.gif_pic_height);
        this.fileInfoView = (TextView) findViewById(R.id.file_info);
        this.receiveProgressView = (TextView) findViewById(R.id.receive_image_progress);
        ImageView imageView = (ImageView) findViewById(R.id.received_image_downloading);
        this.downloadingThumbnailView = findViewById(R.id.downloading_thumbnail);
        imageView.setVisibility(View.GONE);
        this.fileInfoView.setVisibility(View.GONE);
        this.receiveProgressView.setVisibility(View.INVISIBLE);
        this.downloadingThumbnailView.setVisibility(View.GONE);
        Attachment attachmentByResId = AttachmentUtils.getAttachmentByResId(messageItem.msgId, this.context);
        ImageView receivedImageView = (ImageView) findViewById(R.id.received_image);
        ImageView gifPlayButton = (ImageView) findViewById(R.id.gif_play_btn);
        ViewGroup.LayoutParams layoutParams = receivedImageView.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.height = -2;
        receivedImageView.setImageResource(R.drawable.dialogue_richmedia_icon_photo_150);
        gifPlayButton.setVisibility(View.GONE);
        // Nothing more loads when the card is unmounted, no attachment exists, or the attachment
        // has no thumbnail name; only the placeholder and the progress update remain.
        if (!(CommonUtils.isSdCardUnmounted() || attachmentByResId == null || TextUtils.isEmpty(attachmentByResId.thumbnail))) {
            String resolvedThumbnailPath;
            String thumbnailPath = AttachmentUtils.getThumbnailPath(attachmentByResId.thumbnail);
            if (MediaTypes.getMediaType(attachmentByResId.url) == 17) {
                isGif = true;
            } else {
                isGif = false;
            }
            // A thumbnail path that is non-empty but not a file falls back to the path of the
            // fallback URL.
            if (!TextUtils.isEmpty(thumbnailPath) && !new File(thumbnailPath).isFile()) {
                resolvedThumbnailPath = AttachmentUtils.getThumbnailPath(CommonUtils.getFallbackUrl(attachmentByResId.thumbnail));
            } else {
                resolvedThumbnailPath = thumbnailPath;
            }
            // An OutOfMemoryError while decoding is caught and ignored, leaving whatever the view
            // already showed.
            try {
                XMBitmapFactory.RefBitmap loadBitmapSizedBlurred;
                if (!TextUtils.isEmpty(attachmentByResId.title)) {
                    if (!isGif) {
                        // A full image that is not media type 17 is loaded with 480 and 800 bounds
                        // and sized by fitThumbnailSize; the acquired bitmap is kept in a keyed
                        // tag on the row.
                        loadBitmapSizedBlurred = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(attachmentByResId.title, true, 480, 800);
                        if (loadBitmapSizedBlurred != null) {
                            fitThumbnailSize(layoutParams, loadBitmapSizedBlurred.bitmap);
                            receivedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            receivedImageView.setImageBitmap(loadBitmapSizedBlurred.bitmap);
                            loadBitmapSizedBlurred.acquire();
                            setTag(R.id.received_image, loadBitmapSizedBlurred);
                        }
                    } else if (TextUtils.isEmpty(resolvedThumbnailPath) || !new File(resolvedThumbnailPath).isFile()) {
                        // Media type 17 without a thumbnail file: the full file is decoded
                        // instead.
                        loadBitmapSizedBlurred = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(attachmentByResId.title, true, 480, 800);
                        if (loadBitmapSizedBlurred != null) {
                            loadBitmapSizedBlurred.acquire();
                            layoutParams.width = gifWidth;
                            layoutParams.height = gifHeight;
                            receivedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            receivedImageView.setImageBitmap(loadBitmapSizedBlurred.bitmap);
                            gifPlayButton.setVisibility(View.VISIBLE);
                            setTag(R.id.received_image, loadBitmapSizedBlurred);
                        }
                    } else {
                        // Media type 17 with a thumbnail file: the blurred thumbnail is shown at
                        // the gif size.
                        loadBitmapSizedBlurred = XMBitmapFactory.getInstance().loadBlurredBitmap(resolvedThumbnailPath, true);
                        if (loadBitmapSizedBlurred != null) {
                            loadBitmapSizedBlurred.acquire();
                            layoutParams.width = gifWidth;
                            layoutParams.height = gifHeight;
                            receivedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            receivedImageView.setImageBitmap(loadBitmapSizedBlurred.bitmap);
                            gifPlayButton.setVisibility(View.VISIBLE);
                            setTag(R.id.received_image, loadBitmapSizedBlurred);
                        }
                    }
                    this.fileInfoView.setVisibility(View.GONE);
                    this.receiveProgressView.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(resolvedThumbnailPath) || !new File(resolvedThumbnailPath).isFile()) {
                    // No full file and no thumbnail file: a skipped attachment id only shows the
                    // downloading view. Otherwise downloadThumbnail starts with 150 and this row's
                    // transfer listener, under the same auto-download and request rules as
                    // bindOpenAppImage.
                    if (AttachmentUtils.isSkippedId(attachmentByResId.attachmentId)) {
                        this.downloadingThumbnailView.setVisibility(View.VISIBLE);
                    } else if (CommonUtils.shouldAutoDownload(this.context) && !ComposeMessageActivity.isDownloadRequested(messageItem.msgId) && !CommonUtils.isSdCardFull()) {
                        AttachmentUtils.downloadThumbnail(getContext(), 150, attachmentByResId, resolvedThumbnailPath, this.transferListener);
                        this.downloadingThumbnailView.setVisibility(View.VISIBLE);
                        ComposeMessageActivity.markDownloadRequested(messageItem.msgId);
                    }
                    this.fileInfoView.setVisibility(View.VISIBLE);
                    // formatFileSize renders the byte count in human-readable units.
                    this.fileInfoView.setText(Formatter.formatFileSize(getContext(), attachmentByResId.size));
                } else {
                    // Thumbnail present: it is cropped to the fixed pic size, and the tag is set
                    // even when the load returned null.
                    loadBitmapSizedBlurred = XMBitmapFactory.getInstance().loadBlurredBitmap(resolvedThumbnailPath, true);
                    if (loadBitmapSizedBlurred != null) {
                        loadBitmapSizedBlurred.acquire();
                        receivedImageView.setImageBitmap(loadBitmapSizedBlurred.bitmap);
                        layoutParams.width = picWidth;
                        layoutParams.height = picHeight;
                        receivedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    this.fileInfoView.setVisibility(View.VISIBLE);
                    this.fileInfoView.setText(Formatter.formatFileSize(getContext(), attachmentByResId.size));
                    setTag(R.id.received_image, loadBitmapSizedBlurred);
                }
            } catch (OutOfMemoryError e) {
            }
        }
        // Runs in every case, including when loading was skipped.
        updateReceivedImageProgress(messageItem, attachmentByResId);
    }

    /**
     * Works on the bubble that loadBubbleView already placed as bubbleArea's first child. An empty
     * message text shows only the uploading overlay, sized like the image. Otherwise the local
     * file named by title is loaded with 480 and 480 bounds.
     */
    private void bindSentImage(MessageItem messageItem) {
        int gifWidth = this.context.getResources().getDimensionPixelSize(R.dimen.gif_pic_width);
        int gifHeight = this.context.getResources().getDimensionPixelSize(R.dimen.gif_pic_height);
        ViewGroup viewGroup = (ViewGroup) this.bubbleArea.getChildAt(0);
        viewGroup.setVisibility(View.VISIBLE);
        Attachment attachmentByResId = AttachmentUtils.getAttachmentByResId(messageItem.msgId, this.context);
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.sent_image);
        ImageView uploadingView = (ImageView) viewGroup.findViewById(R.id.sent_image_uploading);
        ImageView gifPlayButton = (ImageView) viewGroup.findViewById(R.id.sent_gif_play_btn);
        imageView.setImageResource(R.drawable.dialogue_richmedia_icon_photo_150);
        if (attachmentByResId != null) {
            // An OutOfMemoryError is logged, and the row keeps the placeholder icon.
            try {
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                ViewGroup.LayoutParams uploadingLayoutParams = uploadingView.getLayoutParams();
                if (TextUtils.isEmpty(messageItem.text)) {
                    uploadingLayoutParams.width = layoutParams.width;
                    uploadingLayoutParams.height = layoutParams.height;
                    uploadingView.setVisibility(View.VISIBLE);
                } else {
                    XMBitmapFactory.RefBitmap loadBitmapSizedBlurred;
                    // Media type 17 gets the fixed gif size and a play button; other images are
                    // sized by fitThumbnailSize.
                    boolean isGif = MediaTypes.getMediaType(attachmentByResId.url) == 17;
                    loadBitmapSizedBlurred = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(attachmentByResId.title, true, 480, 480);
                    if (loadBitmapSizedBlurred != null) {
                        if (isGif) {
                            layoutParams.width = gifWidth;
                            layoutParams.height = gifHeight;
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            gifPlayButton.setVisibility(View.VISIBLE);
                        } else {
                            fitThumbnailSize(layoutParams, loadBitmapSizedBlurred.bitmap);
                            gifPlayButton.setVisibility(View.GONE);
                        }
                        imageView.setImageBitmap(loadBitmapSizedBlurred.bitmap);
                        loadBitmapSizedBlurred.acquire();
                        uploadingView.setVisibility(View.INVISIBLE);
                        // Stored under the received_image key, the same key that bindReceivedImage
                        // uses.
                        setTag(R.id.received_image, loadBitmapSizedBlurred);
                    }
                }
                // While the attachment id is still in transfer, the overlay covers the image. A
                // negative width such as WRAP_CONTENT makes the overlay MATCH_PARENT (-1); fixed
                // sizes are copied.
                if (AttachmentUtils.isDownloading(Long.valueOf(attachmentByResId.attachmentId))) {
                    if (layoutParams.width < 0) {
                        uploadingLayoutParams.width = -1;
                        uploadingLayoutParams.height = -1;
                    } else {
                        uploadingLayoutParams.width = layoutParams.width;
                        uploadingLayoutParams.height = layoutParams.height;
                    }
                    uploadingView.setVisibility(View.VISIBLE);
                }
                TextView textView = (TextView) viewGroup.findViewById(R.id.desc_txt);
                // The caption shows only in system buddy chats and only for non-empty text.
                if (!adapter.isSystemBuddy() || TextUtils.isEmpty(messageItem.text)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(messageItem.text);
                }
            } catch (OutOfMemoryError e) {
                MyLog.exception(e);
            }
        }
        updateSentImageProgress(messageItem, attachmentByResId, 2, viewGroup);
        // Re-measures the row with UNSPECIFIED specs (size 0, mode 0) after the image params
        // changed.
        measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
    }

    /**
     * The remind row id is the message's auxTimestamp. When valuesFromCursor returns null, nothing
     * past the background and the time view lookup is bound. The cursor is closed at the end when
     * non-null.
     */
    private void bindRemind(MessageItem messageItem) {
        SoundPlayLayout soundPlayLayout;
        // Inbound reminders use the receive background; outbound ones use the remind-sent
        // background.
        this.bubbleArea.getChildAt(0).setBackgroundResource(messageItem.inbound ? R.drawable.sms_msg_receive_bg : R.drawable.sms_remind_msg_sent_bg);
        TextView textView = (TextView) findViewById(R.id.bubble_remind_time);
        Uri withAppendedId = ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, messageItem.auxTimestamp);
        Cursor query = this.context.getContentResolver().query(withAppendedId, WifiMessage$Remind.PROJECTION, null, null, null);
        ContentValues valuesFromCursor = WifiMessage$Remind.valuesFromCursor(query);
        if (valuesFromCursor != null) {
            // repeat_mode feeds DaysOfWeek, which decides the repeat row and the button states
            // below.
            WifiMessage$Remind.DaysOfWeek daysOfWeek = new WifiMessage$Remind.DaysOfWeek(valuesFromCursor.getAsInteger("repeat_mode").intValue());
            TextView statusView = (TextView) findViewById(R.id.bubble_remind_status);
            textView.setText(RemindSetTimeActivity.formatRemindTime(valuesFromCursor.getAsLong("remind_time").longValue(), daysOfWeek, this.context));
            TextView remindTextView = (TextView) findViewById(R.id.bubble_remind_text);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bubble_remind_repeat_ll);
            ImageView imageView = (ImageView) findViewById(R.id.bubble_remind_repeat_bottom_line_iv);
            if (daysOfWeek.isRepeating()) {
                linearLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.bubble_remind_repeat_tv)).setText(daysOfWeek.describe(this.context));
                imageView.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
            // Type 18 shows the remind text. Any other type shows an audio player for the remind's
            // attachment, with its length taken from height: 12 shows 12" and 0 or no attachment
            // shows "...".
            if (messageItem.msgType == 18) {
                remindTextView.setVisibility(View.VISIBLE);
                SmileyParser.setSmileyText(remindTextView, valuesFromCursor.getAsString("remind_text"));
            } else {
                remindTextView.setVisibility(View.GONE);
                Attachment attachmentById = WifiMessage$Sms.getAttachmentById(valuesFromCursor.getAsLong("attachment_id").longValue(), this.context);
                ((FrameLayout) findViewById(R.id.bubble_remind_audio)).setVisibility(View.VISIBLE);
                TextView audioLengthView = (TextView) findViewById(R.id.bubble_audio_len);
                if (attachmentById == null || attachmentById.height == 0) {
                    audioLengthView.setText("...");
                } else {
                    audioLengthView.setText(String.format("%d\"", new Object[]{Integer.valueOf(attachmentById.height)}));
                }
                soundPlayLayout = (SoundPlayLayout) findViewById(R.id.play);
                // The play control is reset and then bound to the remind's attachment, which may
                // be null.
                soundPlayLayout.updateState(new AudioPlayEvent(3), SoundPlayLayout.DEFAULT_STATE);
                bindSoundAttachment(soundPlayLayout, attachmentById);
                soundPlayLayout.setOnClickListener(new MessageSoundPlayClickListener(this, messageItem, soundPlayLayout, attachmentById));
            }
            TextView acceptButton = (TextView) findViewById(R.id.bubble_accept_remind_btn);
            // Both buttons carry the remind's ContentValues as their tag and the remind URI in
            // their listeners.
            acceptButton.setTag(valuesFromCursor);
            acceptButton.setOnClickListener(new AddRemindClickListener(this, acceptButton, withAppendedId));
            TextView cancelButton = (TextView) findViewById(R.id.bubble_not_remind_btn);
            cancelButton.setTag(valuesFromCursor);
            cancelButton.setOnClickListener(new CancelRemindClickListener(this, cancelButton, withAppendedId));
            // A repeating remind, or a one-off still in the future, shows the accept button with
            // the cancelled status when is_accepted is 1, and the cancel button otherwise. A past
            // one-off shows neither button and the out-of-date status.
            if (daysOfWeek.isRepeating()) {
                if (valuesFromCursor.getAsLong("is_accepted").longValue() == 1) {
                    acceptButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.remind_status_is_cancel);
                } else {
                    acceptButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                }
            } else if (valuesFromCursor.getAsLong("remind_time").longValue() > System.currentTimeMillis()) {
                if (valuesFromCursor.getAsLong("is_accepted").longValue() == 1) {
                    acceptButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.remind_status_is_cancel);
                } else {
                    acceptButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                }
            } else {
                acceptButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.remind_status_is_out_of_date);
            }
        }
        if (query != null) {
            query.close();
        }
    }

    /**
     * For inbound audio: folder 1 or above shows no loader and no unread mark, a thumbnail being
     * downloaded shows the loader, and anything else shows the unread mark. The length comes from
     * height, and 0 shows "...". Outbound audio fills only sendAudioTimeView. With no attachment
     * nothing changes.
     */
    private void bindAudioDuration(MessageItem messageItem) {
        Attachment attachmentByResId = AttachmentUtils.getAttachmentByResId(messageItem.msgId, this.context);
        if (attachmentByResId != null) {
            if (messageItem.inbound) {
                if (messageItem.folder >= 1) {
                    this.audioLoadingView.setVisibility(View.GONE);
                    this.audioLenView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (AttachmentUtils.isDownloading(attachmentByResId.thumbnail)) {
                    this.audioLoadingView.setVisibility(View.VISIBLE);
                    this.audioLenView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    this.audioLoadingView.setVisibility(View.GONE);
                    this.audioLenView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unread, 0, 0, 0);
                }
                if (attachmentByResId.height == 0) {
                    this.audioLenView.setText("...");
                } else {
                    this.audioLenView.setText(String.format("%d\"", new Object[]{Integer.valueOf(attachmentByResId.height)}));
                }
                this.audioLenView.setVisibility(View.VISIBLE);
                return;
            }
            this.sendAudioTimeView.setVisibility(View.VISIBLE);
            if (attachmentByResId.height == 0) {
                this.sendAudioTimeView.setText("...");
            } else {
                this.sendAudioTimeView.setText(String.format("%d\"", new Object[]{Integer.valueOf(attachmentByResId.height)}));
            }
        }
    }

    /**
     * Picks the receive or send view ids by direction, then shows the address text and a centered
     * placeholder map. Next it shows the local map file when the title names one. Otherwise it
     * shows the downloading view and, under the usual auto-download and request rules, starts an
     * AttachmentDownloadMapTask.
     */
    private void bindLocation(MessageItem messageItem) {
        int downloadingViewId = messageItem.inbound ? R.id.receive_downloading_map : R.id.send_downloading_map;
        int addressViewId = messageItem.inbound ? R.id.receive_address : R.id.send_address;
        int mapViewId = messageItem.inbound ? R.id.receive_map_imageview : R.id.send_map_imageview;
        ClickPreventableTextView clickPreventableTextView = (ClickPreventableTextView) findViewById(addressViewId);
        clickPreventableTextView.setText(messageItem.text);
        // Long click on the address is disabled.
        clickPreventableTextView.setLongClickable(false);
        this.mapDownloadingView = findViewById(downloadingViewId);
        this.mapDownloadingView.setVisibility(View.GONE);
        ImageView imageView = (ImageView) findViewById(mapViewId);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.map_default_pic);
        Attachment attachmentByResId = AttachmentUtils.getAttachmentByResId(messageItem.msgId, this.context);
        if (!(CommonUtils.isSdCardUnmounted() || attachmentByResId == null)) {
            try {
                if (!TextUtils.isEmpty(attachmentByResId.title) && new File(attachmentByResId.title).isFile()) {
                    // Decoded without size bounds; a null result keeps the placeholder.
                    Bitmap decodeFile = BitmapFactory.decodeFile(attachmentByResId.title);
                    if (decodeFile != null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(decodeFile);
                    }
                } else if (AttachmentUtils.isSkippedId(attachmentByResId.attachmentId)) {
                    this.mapDownloadingView.setVisibility(View.VISIBLE);
                } else if (CommonUtils.shouldAutoDownload(this.context) && !ComposeMessageActivity.isDownloadRequested(messageItem.msgId) && !CommonUtils.isSdCardFull()) {
                    this.mapDownloadingView.setVisibility(View.VISIBLE);
                    // parseLocation runs before the coordinates are read, as it does in
                    // handleItemClick.
                    attachmentByResId.parseLocation();
                    new AttachmentDownloadMapTask(getContext(), attachmentByResId, this.transferListener, attachmentByResId.getLat2(), attachmentByResId.getLng2()).execute(new String[0]);
                    ComposeMessageActivity.markDownloadRequested(messageItem.msgId);
                }
            } catch (OutOfMemoryError e) {
                MyLog.exception(e);
            }
        }
        // The same UNSPECIFIED re-measure as bindSentImage.
        measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
    }

    private void bindSystemText(MessageItem messageItem) {
        this.contentView = (TextView) findViewById(R.id.sys_text_view);
        // HideReturnsTransformationMethod hides carriage-return characters in the shown text.
        this.contentView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        if (!TextUtils.isEmpty(messageItem.text)) {
            setTextContent(messageItem, messageItem.text);
        }
    }

    /**
     * The text has the form outgoing;answered;seconds, with an optional fourth video flag. For
     * example, true;false;0;true shows an unanswered video callout. Fewer than three fields, or a
     * third field that is not numeric, throws.
     */
    private void bindCallInfo(MessageItem messageItem) {
        TextView textView = (TextView) findViewById(R.id.callInfo);
        TextView callTimeView = (TextView) findViewById(R.id.callTimeInfo);
        String[] split = messageItem.text.split(";");
        Boolean outgoing = Boolean.valueOf(Boolean.parseBoolean(split[0]));
        Boolean answered = Boolean.valueOf(Boolean.parseBoolean(split[1]));
        int seconds = Integer.parseInt(split[2]);
        // A missing fourth field counts as false.
        Boolean video = Boolean.valueOf(split.length > 3 ? Boolean.parseBoolean(split[3]) : false);
        if (outgoing.booleanValue()) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_callout_answer, 0, 0, 0);
            textView.setText(video.booleanValue() ? R.string.video_callout : R.string.phone_callout);
            if (answered.booleanValue()) {
                callTimeView.setText(DateTimeUtils.formatDuration(seconds, this.context));
                return;
            } else {
                callTimeView.setText(R.string.phone_callout_unanswer);
                return;
            }
        } else if (answered.booleanValue()) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_callin_answer, 0, 0, 0);
            textView.setText(video.booleanValue() ? R.string.video_callin : R.string.phone_callin);
            callTimeView.setText(DateTimeUtils.formatDuration(seconds, this.context));
            return;
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_callin_no_answer, 0, 0, 0);
            textView.setText(video.booleanValue() ? R.string.video_callin_unanswer : R.string.phone_callin_unanswer);
            // Unanswered incoming calls show a ring count of (seconds + 3) / 3: 7 s gives 3, and 0
            // s gives 1.
            callTimeView.setText(this.context.getString(R.string.phone_call_ring_number, new Object[]{Integer.valueOf((seconds + 3) / 3)}));
            return;
        }
    }

    /**
     * The same text handling as bindSystemText, plus the side-dependent bubble background.
     */
    private void bindTextMessage(MessageItem messageItem) {
        this.contentView = (TextView) findViewById(R.id.text_view);
        this.contentView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        if (!TextUtils.isEmpty(messageItem.text)) {
            setTextContent(messageItem, messageItem.text);
        }
        setBubbleBackground(messageItem.inbound, R.id.bubble_area_text);
    }

    /**
     * Fills the open-app title, text, action and source from valuesCache; with no entry it changes
     * nothing.
     */
    final void bindOpenAppContent(MessageItem messageItem) {
        ContentValues contentValues = valuesCache.get(Long.valueOf(messageItem.msgId));
        if (contentValues == null) {
            return;
        }
        if (contentValues.getAsString("title") != null) {
            this.openAppTitleView.setVisibility(View.VISIBLE);
            this.openAppTitleView.setText(contentValues.getAsString("title"));
        } else {
            this.openAppTitleView.setVisibility(View.GONE);
        }
        if (contentValues.getAsString("text") != null) {
            this.openAppTextView.setVisibility(View.VISIBLE);
            this.openAppTextView.setText(contentValues.getAsString("text"));
        } else {
            this.openAppTextView.setVisibility(View.GONE);
        }
        // The action shows only when action_link is present and is not "none" in any letter case,
        // and action_title is present.
        if (contentValues.getAsString("action_link") == null || contentValues.getAsString("action_link").equalsIgnoreCase("none") || contentValues.getAsString("action_title") == null) {
            this.openAppActionView.setVisibility(View.GONE);
        } else {
            this.openAppActionView.setVisibility(View.VISIBLE);
            this.openAppActionView.setText(contentValues.getAsString("action_title"));
        }
        // A missing app_name is appended as the text null by string concatenation.
        this.openAppSourceView.setText(this.context.getString(R.string.openapp_from) + contentValues.getAsString("app_name"));
    }

    final void bindOpenAppAudio(MessageItem messageItem) {
        if (this.openAppAudioAttachment != null) {
            // Shows the duration from the attachment's height followed by two quote marks, so 8
            // shows 8''.
            this.openAppAudioLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bubble_openapp_audio_playtime)).setText(this.openAppAudioAttachment.height + "''");
            resetSoundPlayLayout(this.openAppAudioLayout);
            bindSoundAttachment(this.openAppAudioLayout, this.openAppAudioAttachment);
            this.openAppAudioLayout.setOnClickListener(new MessageActionClickListener(this, messageItem));
        }
    }

    /**
     * Binds an open-app bubble in one of three states: no cached values and no load started, a
     * cached bitmap, or cached values without a bitmap. openAppImageAttachment and
     * openAppAudioAttachment are read as they stand on this row; this method does not set them.
     */
    private void bindOpenApp(MessageItem messageItem) {
        this.openAppTitleView = (TextView) findViewById(R.id.bubble_openapp_title);
        this.openAppTextView = (TextView) findViewById(R.id.bubble_openapp_text);
        this.openAppSourceView = (TextView) findViewById(R.id.bubble_openapp_source);
        this.openAppActionView = (TextView) findViewById(R.id.bubble_openapp_action_title);
        this.openAppAudioLayout = (SoundPlayLayout) findViewById(R.id.play);
        this.openAppDownloadingView = findViewById(R.id.bubble_openapp_downloading);
        ImageView imageView = (ImageView) findViewById(R.id.bubble_openapp_image);
        imageView.setTag(Long.valueOf(messageItem.msgId));
        this.openAppBitmap = bitmapCache.get(Long.valueOf(messageItem.msgId));
        this.openAppLoaded = loadedCache.get(Long.valueOf(messageItem.msgId));
        this.contentValues = valuesCache.get(Long.valueOf(messageItem.msgId));
        // Marks the load as started before the task runs. Later binds then skip starting another
        // task until the flag is reset.
        if (this.contentValues == null && (this.openAppLoaded == null || !this.openAppLoaded.booleanValue())) {
            loadedCache.put(Long.valueOf(messageItem.msgId), Boolean.valueOf(true));
            new MessageAttachmentLoadTask(this, messageItem).execute(new Void[0]);
        } else if (this.openAppBitmap instanceof XMBitmapFactory.RefBitmap) {
            ((FrameLayout) findViewById(R.id.bubble_openapp_image_area)).setVisibility(View.VISIBLE);
            // This branch runs only with a cached bitmap, since instanceof is false for null. It
            // shares bindOpenAppImage's sizing and acquires the bitmap again for this view.
            this.openAppDownloadingView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = -2;
            layoutParams.height = -2;
            if (!checkSdCardAvailable()) {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.open_app_pic_width);
                layoutParams.height = (layoutParams.width * this.openAppBitmap.bitmap.getHeight()) / this.openAppBitmap.bitmap.getWidth();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(this.openAppBitmap.bitmap);
                this.openAppBitmap.acquire();
            }
            bindOpenAppContent(messageItem);
            bindOpenAppAudio(messageItem);
            imageView.setOnClickListener(new MessageImageClickListener(this, messageItem));
        } else {
            if (((ContentValues) valuesCache.get(Long.valueOf(messageItem.msgId))) != null) {
                bindOpenAppContent(messageItem);
            }
            if (this.openAppImageAttachment != null) {
                imageView.setImageResource(R.drawable.dialogue_richmedia_icon_photo_150);
                // A named thumbnail with no running download resets the load flag, so a later bind
                // without cached values starts the load task again.
                if (this.openAppImageAttachment.thumbnail != null && !AttachmentUtils.isDownloading(this.openAppImageAttachment.thumbnail)) {
                    loadedCache.put(Long.valueOf(messageItem.msgId), Boolean.valueOf(false));
                } else {
                    // The percent is computed as in updateReceivedImageProgress, with size 0
                    // counted as 100; it is only logged.
                    int percent = this.openAppImageAttachment.size == 0 ? 100
                            : (int) ((AttachmentManagerUtils.getValueByName(this.openAppImageAttachment.thumbnail) * 100) / this.openAppImageAttachment.size);
                    MyLog.info("openapp测试  下载了" + percent + "%");
                }
            }
            if (this.openAppAudioAttachment != null) {
                bindOpenAppAudio(messageItem);
            }
        }
        // Missing parts are hidden at the end: no cached bitmap hides the image area, and no audio
        // attachment hides the audio area.
        if (this.openAppBitmap == null) {
            ((FrameLayout) findViewById(R.id.bubble_openapp_image_area)).setVisibility(View.GONE);
        }
        if (this.openAppAudioAttachment == null) {
            ((LinearLayout) findViewById(R.id.bubble_openapp_audio_area)).setVisibility(View.GONE);
        }
    }

    // After 45 s without delivery the message offers a resend button.
    private void bindSendingStatus(MessageItem messageItem) {
        // If the message was sent 30000 ms ago, RefreshAdapterRunnable is posted for the remaining
        // 15000 ms.
        long currentTimeMillis = System.currentTimeMillis() - messageItem.timestamp;
        if (System.currentTimeMillis() - messageItem.timestamp > 45000) {
            this.leftPaddingView.setVisibility(View.GONE);
            this.resendButton.setVisibility(View.VISIBLE);
            this.resendButton.setOnClickListener(new ReplyMessageClickListener(this, messageItem));
            return;
        }
        // The unsent icon is set only outside wifi buddy chats.
        if (!this.adapter.isWifiBuddy()) {
            this.statusIcon.setImageResource(R.drawable.sms_unsent);
        }
        // Posted on the status icon, so the runnable runs on the UI thread after the delay.
        this.statusIcon.postDelayed(new RefreshAdapterRunnable(this), 45000 - currentTimeMillis);
    }

    public MessageItem getMessageItem() {
        return this.messageItem;
    }

    /**
     * Wifi buddies pass an empty account, the buddy's accountId as the group and mode g. Others
     * pass the account's local part, an empty group and mode t. The openApplication field is
     * passed as it stands.
     */
    public void setupOpenAppGesture(Context context) {
        this.context = context;
        String accountId = this.adapter.isWifiBuddy() ? "" : JIDUtils.getLocalPart(this.adapter.getBuddy().accountId);
        String groupId = this.adapter.isWifiBuddy() ? this.adapter.getBuddy().accountId : "";
        this.gestureDetector = new GestureDetector(new OpenAppGestureListener((Activity) this.context, this.openApplication, accountId, groupId, this.adapter.isWifiBuddy() ? "g" : "t"));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Records the inflater, adapter and item, resets the status views, sets the avatar areas,
     * swaps in and binds the bubble by type, then updates the timestamp, checkbox, status icon and
     * gravity.
     */
    public void bindItem(LayoutInflater layoutInflater, MessageListAdapter messageListAdapter, MessageItem messageItem) {
        int i = 0;
        // When this row last showed a type-33 message with a different id, that message's holder
        // is removed from the cache.
        if (!(this.messageItem == null || this.messageItem.msgType != 33 || this.bubbleArea == null || this.messageItem.msgId == messageItem.msgId)) {
            MessageListItem$AnimemojiHolder.remove(this.messageItem);
        }
        this.layoutInflater = layoutInflater;
        this.adapter = messageListAdapter;
        this.messageItem = messageItem;
        // Registers this row and item with the adapter's animemojiBinder.
        this.adapter.animemojiBinder.put(this, messageItem);
        setLongClickable(false);
        ensureStatusListener();
        hideAllStatusViews();
        // No avatars for wifi status messages or for types 15, 21, 14 and 13.
        if ((adapter.isWifiBuddy() && messageItem.isStatusEqual()) || messageItem.msgType == 15 || messageItem.msgType == 21 || messageItem.msgType == 14 || messageItem.msgType == 13) {
            this.senderAvatarArea.setVisibility(View.GONE);
            this.myAvatarArea.setVisibility(View.GONE);
        } else if (messageItem.inbound) {
            // The sender name is VISIBLE (0) only in wifi buddy chats, and GONE (8) otherwise.
            this.senderNameView.setVisibility(adapter.isWifiBuddy() ? 0 : 8);
            this.senderAvatarArea.setVisibility(View.VISIBLE);
            this.myAvatarArea.setVisibility(View.GONE);
            bindSenderAvatar(messageItem);
        } else {
            bindMyAvatar();
            this.senderAvatarArea.setVisibility(View.GONE);
            this.myAvatarArea.setVisibility(View.VISIBLE);
        }

        // Wifi status messages always use the system text bubble, whatever their type.
        if (adapter.isWifiBuddy() && messageItem.isStatusEqual()) {
            if (!loadBubbleView(messageItem.msgId, 9, R.layout.bubble_area_system_text)) {
                bindSystemText(messageItem);
            }
        } else {
            // Each case pairs a layout with a cache kind number for loadBubbleView. Because that
            // always returns false, every case runs its bind method.
            switch (messageItem.msgType) {
                case 2:
                case 9:
                case 12:
                case 17:
                    // Types 2, 9, 12 and 17 use the receive or send image layout, under kind 0 or
                    // 1 by direction.
                    if (!loadBubbleView(messageItem.msgId, messageItem.inbound ? 0 : 1, messageItem.inbound ? R.layout.bubble_area_image_receive : R.layout.bubble_area_image_send)) {
                        bindImageMessage(messageItem);
                        break;
                    }
                    break;
                case 3:
                case 8:
                case 10:
                case 11:
                    // Types 3, 8, 10 and 11 share one audio layout under kind 2.
                    if (!loadBubbleView(messageItem.msgId, 2, R.layout.bubble_area_audio)) {
                        bindAudio(messageItem);
                        break;
                    }
                    break;
                case 6:
                    if (!loadBubbleView(messageItem.msgId, messageItem.inbound ? 3 : 4, messageItem.inbound ? R.layout.bubble_area_location_receive : R.layout.bubble_area_location_send)) {
                        bindLocation(messageItem);
                        break;
                    }
                    break;
                // The recommend card binds only when the buddy's recommend isn't hidden, and only
                // after the activity prepares it.
                case 13:
                    if (!loadBubbleView(messageItem.msgId, 5, R.layout.friend_recommend)) {
                        if (!adapter.getBuddy().isRecommendHidden()) {
                            ((ComposeMessageActivity) adapter.getComposeActivity()).prepareFriendRecommend();
                            bindFriendRecommend();
                            break;
                        }
                    }
                    break;
                case 14:
                    if (!loadBubbleView(messageItem.msgId, 5, R.layout.friend_recommend)) {
                        bindNameCard();
                        break;
                    }
                    break;
                case 15:
                    if (!loadBubbleView(messageItem.msgId, 9, R.layout.bubble_area_system_text)) {
                        bindSystemText(messageItem);
                        break;
                    }
                    break;
                case 16:
                    // Overwrites the item's text with a direction-specific notice, then renders it
                    // as a text bubble.
                    if (messageItem.inbound) {
                        messageItem.text = this.context.getString(R.string.no_support_recv_miworld);
                    } else {
                        messageItem.text = this.context.getString(R.string.no_support_send_miworld);
                    }
                    if (!loadBubbleView(messageItem.msgId, 10, R.layout.bubble_area_text)) {
                        bindTextMessage(messageItem);
                        break;
                    }
                    break;
                case 18:
                case 19:
                    if (!loadBubbleView(messageItem.msgId, 7, R.layout.bubble_area_remind)) {
                        bindRemind(messageItem);
                        break;
                    }
                    break;
                case 21:
                    if (!loadBubbleView(messageItem.msgId, 8, R.layout.voip_message_item)) {
                        bindCallInfo(messageItem);
                        break;
                    }
                    break;
                case 27:
                    if (!loadBubbleView(messageItem.msgId, 12, R.layout.bubble_area_openapp)) {
                        bindOpenApp(messageItem);
                        break;
                    }
                    break;
                // Type 33 leaves bubbleArea to bindAnimemoji, which clears and fills it itself.
                case 33:
                    bindAnimemojiMessage(messageItem);
                    break;
                default:
                    if (!loadBubbleView(messageItem.msgId, 10, R.layout.bubble_area_text)) {
                        bindTextMessage(messageItem);
                        break;
                    }
                    break;
            }
        }

        TextView textView = this.timeStampView;
        // The timestamp is VISIBLE (0) only when the item is checked, and GONE (8) otherwise.
        if (!messageItem.isChecked()) {
            i = 8;
        }
        textView.setVisibility(i);
        this.timeStampView.setText(messageItem.getRelativeTime());
        updateDeleteCheckBox();
        updateStatusIcon(messageItem);
        updateGravity(messageItem);
    }

    /**
     * Reacts to a tap according to the message type. It opens or downloads images, plays audio,
     * shows locations, opens name cards, launches an open app or offers to install it, and replays
     * animated emoji. A null item does nothing.
     */
    public void handleItemClick(MessageItem item) {
        Attachment attachment;
        if (item != null && MediaTypeChecker.isImage(item.msgType)) {
            attachment = AttachmentUtils.getAttachmentByResId(item.msgId, this.context);
            if (attachment == null) {
                MyLog.error("no attachment for the image message");
            } else if (TextUtils.isEmpty(attachment.title)) {
                // Without a local file, the full image downloads only when the manager isn't
                // already tracking the thumbnail name and the card checks pass.
                if (!AttachmentManagerUtils.containsName(attachment.thumbnail)) {
                    if (CommonUtils.isSdCardUnavailable()) {
                        Toast.makeText(this.context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
                    } else if (CommonUtils.isSdCardUnmounted()) {
                        Toast.makeText(this.context, R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
                    } else if (CommonUtils.isSdCardFull()) {
                        Toast.makeText(this.context, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
                    } else {
                        AttachmentUtils.downloadAttachment(getContext(), attachment, 2);
                    }
                }
            } else if (CommonUtils.isSdCardUnmounted()) {
                // With a local file, an unmounted card only shows a toast; otherwise the viewer
                // opens.
                Toast.makeText(this.context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                openImageAttachment(attachment);
            }
        } else if (item != null && MediaTypeChecker.isAudio(item.msgType)) {
            attachment = AttachmentUtils.getAttachmentByResId(item.msgId, this.context);
            // The play control lives in the bubble that loadBubbleView placed as bubbleArea's
            // first child.
            SoundPlayLayout soundPlayLayout = (SoundPlayLayout) ((ViewGroup) this.bubbleArea.getChildAt(0)).findViewById(R.id.play);
            if (soundPlayLayout != null) {
                if (item.inbound) {
                    long msgId = item.msgId;
                    String address = item.address;
                    // Inbound audio is passed autoPlay true unless the message is in folder 1.
                    // Outbound audio plays only when its local file exists.
                    boolean autoPlay = item.folder != 1;
                    soundPlayLayout.operateOnAttachment(msgId, this.adapter.getAudioPlayer(), address, autoPlay);
                } else if (!TextUtils.isEmpty(attachment.title) && new File(attachment.title).isFile()) {
                    soundPlayLayout.operateOnAttachment(item.msgId, this.adapter.getAudioPlayer(), null, false);
                }
            }
        } else if (item != null && 6 == item.msgType) {
            String buddyLabelOrAccount;
            if (item.inbound) {
                buddyLabelOrAccount = WifiMessage$Buddy.getBuddyLabelOrAccount(item.address, this.context);
            } else {
                buddyLabelOrAccount = XiaoMiAccount.getInstance(this.context).getDisplayName();
            }
            attachment = AttachmentUtils.getAttachmentByResId(item.msgId, this.context);
            // showLocation takes longitude before latitude.
            attachment.parseLocation();
            CommonUtils.showLocation((Activity) this.context, attachment.getLng2(), attachment.getLat2(), buddyLabelOrAccount, item.text);
        } else if (item != null && 13 == item.msgType) {
            Intent intent = new Intent(this.context, NameCardActivity.class);
            intent.putExtra("account", this.adapter.getBuddy().accountId);
            intent.putExtra("refer", "a");
            this.context.startActivity(intent);
        } else if (item != null && 14 == item.msgType) {
            Intent intent = new Intent(this.context, NameCardActivity.class);
            // Uses the row's bound item, not the tapped item, for the account.
            intent.putExtra("account", this.messageItem.text);
            intent.putExtra("refer", "a");
            this.context.startActivity(intent);
        } else if (item != null && 27 == item.msgType) {
            ContentValues values = valuesCache.get(Long.valueOf(item.msgId));
            if (values == null) {
                return;
            }
            String asString = values.getAsString("app_id");
            // The open-app entry is looked up by the message's auxTime, and the app info by
            // app_id.
            OpenApplication2 application = WifiMessage.OpenApp2.getOpenApp(item.auxTime, this.context);
            OpenAppInfo appInfo = WifiMessage.OpenAppList.getOpenAppInfo(this.context, asString);
            // Only entries of type open_app with known app info react. An installed app opens
            // directly with its data URL-encoded; otherwise an install dialog appears.
            if (application.type.equalsIgnoreCase(OPEN_APP_TYPE) && appInfo != null) {
                if (OpenAppUtils.isAppDownloaded(this.context, appInfo)) {
                    OpenAppUtils.openLocalApp((Activity) this.context, JIDUtils.getLocalPart(item.address), "", "m", asString, "data=" + URLEncoder.encode(application.data));
                    return;
                }
                View view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.install_or_update_dialog, null);
                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(OpenAppUtils.loadAppIcon(this.context, appInfo));
                ((TextView) view.findViewById(R.id.app_name)).setText(appInfo.appName);
                ((TextView) view.findViewById(R.id.app_size)).setText("(" + appInfo.size + ")");
                ((TextView) view.findViewById(R.id.app_desc)).setText(appInfo.appDesc);
                ((TextView) view.findViewById(R.id.download)).setText(R.string.app_anzhuang);
                Dialog dialog = new Dialog(this.context, R.style.Theme_EmptyDialog);
                dialog.setContentView(view);
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.container);
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                // 280 density-independent pixels converted to pixels: at density 2.0 the width is
                // 560 px.
                layoutParams.width = (int) (280.0f * this.context.getResources().getDisplayMetrics().density);
                linearLayout.setLayoutParams(layoutParams);
                view.findViewById(R.id.download).setOnClickListener(new InstallAppClickListener(this, dialog, appInfo, item));
                view.findViewById(R.id.cancel).setOnClickListener(new DismissDialogClickListener(this, dialog));
                dialog.show();
            }
        } else if (item != null && 33 == item.msgType) {
            // The tap rebinds the emoji with fromClick true.
            bindAnimemoji(item, true);
        }
    }

    public void setSelectMode(boolean z) {
        this.selectMode = z;
    }

    /**
     * Works only for packs with a file. It obtains the cached holder or builds one, which starts
     * loading the animation, and adds its layout to bubbleArea unless the layout already has a
     * parent.
     */
    public void refreshAnimemoji(MessageItem messageItem) {
        SmileyPack animemoji = AnimemojiManager.findAnimemoji(getContext(), messageItem.text);
        if (animemoji == null) {
            animemoji = new SmileyPack(messageItem.text);
        }
        if (animemoji.hasFile()) {
            this.adapter.animemojiBinder.put(this, messageItem);
            MessageListItem$AnimemojiHolder obtain = MessageListItem$AnimemojiHolder.obtain(this.context, this.animemojiView, messageItem);
            if (((ViewGroup) obtain.contentLayout.getParent()) == null) {
                this.bubbleArea.addView(obtain.contentLayout);
            }
        }
    }

    /**
     * Always shows and resets the play control. The background, duration and attachment are bound
     * only when the attachment exists.
     */
    public void bindAudio(MessageItem messageItem) {
        Attachment attachmentByResId = AttachmentUtils.getAttachmentByResId(messageItem.msgId, this.context);
        SoundPlayLayout soundPlayLayout = (SoundPlayLayout) findViewById(R.id.play);
        soundPlayLayout.setVisibility(View.VISIBLE);
        resetSoundPlayLayout(soundPlayLayout);
        if (attachmentByResId != null) {
            setBubbleBackground(messageItem.inbound, R.id.bubble_area_audio);
            bindAudioDuration(messageItem);
            bindSoundAttachment(soundPlayLayout, attachmentByResId);
        }
    }

    /**
     * Gravity 17 is CENTER, 3 is LEFT and 5 is RIGHT. Types 13 and 14 are centered, and so are
     * inbound type 15, 21 and 22 messages and wifi status messages. Other inbound messages go
     * left, and all outbound messages go right.
     */
    public void updateGravity(MessageItem messageItem) {
        if (13 == messageItem.msgType || 14 == messageItem.msgType) {
            this.messageContentLayout.setGravity(17);
        } else if (messageItem.inbound) {
            if (messageItem.msgType == 15 || ((adapter.isWifiBuddy() && messageItem.isStatusEqual()) || 21 == messageItem.msgType || 22 == messageItem.msgType)) {
                this.messageContentLayout.setGravity(17);
            } else {
                this.messageContentLayout.setGravity(3);
            }
        } else {
            this.messageContentLayout.setGravity(5);
        }
    }

    /**
     * Types 13 and 14 only hide the left padding, and inbound hides both the padding and the icon.
     * Outbound in wifi chats shows the icon, keeps the padding only for audio, and handles status
     * 1. Outbound elsewhere picks the icon by delivery status; values outside the listed cases
     * leave its image unchanged.
     */
    void updateStatusIcon(MessageItem messageItem) {
        // Clears any background left on the content layout from an earlier bind.
        this.messageContentLayout.setBackgroundResource(0);
        if (13 == messageItem.msgType || 14 == messageItem.msgType) {
            this.leftPaddingView.setVisibility(View.GONE);
        } else if (messageItem.inbound) {
            this.leftPaddingView.setVisibility(View.GONE);
            this.statusIcon.setVisibility(View.GONE);
        } else {
            this.leftPaddingView.setVisibility(View.VISIBLE);
            if (adapter.isWifiBuddy()) {
                this.statusIcon.setVisibility(View.VISIBLE);
                View view = this.leftPaddingView;
                int visibility = !MediaTypeChecker.isAudio(messageItem.msgType) ? 8 : 0;
                view.setVisibility(visibility);
                if (1 == messageItem.getDeliveryStatus()) {
                    bindSendingStatus(messageItem);
                }
            } else {
                this.statusIcon.setVisibility(View.VISIBLE);
                switch ((int) messageItem.getDeliveryStatus()) {
                    case 1:
                        bindSendingStatus(messageItem);
                        return;
                    case 2:
                        this.statusIcon.setImageResource(R.drawable.sms_sent);
                        return;
                    case 3:
                        this.statusIcon.setImageResource(R.drawable.sms_received);
                        return;
                    case 4:
                        // Status 4 uses the heard icon for audio and the read icon for everything
                        // else.
                        if (MediaTypeChecker.isAudio(messageItem.msgType)) {
                            this.statusIcon.setImageResource(R.drawable.sms_heard);
                            return;
                        } else {
                            this.statusIcon.setImageResource(R.drawable.sms_read);
                            return;
                        }
                    case 12:
                    case 13:
                    case 11:
                        // Statuses 11, 12 and 13 share the sms tag icon.
                        this.statusIcon.setImageResource(R.drawable.sms_tag_sms);
                        return;
                    case 14:
                        // Status 14 replaces the icon with simFailView.
                        this.statusIcon.setVisibility(View.GONE);
                        this.simFailView.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Looks up the row's shared views once after inflation. bindItem and its helpers use these
     * fields, so they must be set before the first bind.
     */
    @Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        this.timeStampView = (TextView) findViewById(R.id.time_stamp);
        this.messageContentLayout = (LinearLayout) findViewById(R.id.message_content);
        this.leftPaddingView = findViewById(R.id.left_padding);
        this.senderAvatar = (SmartImageView) findViewById(R.id.sender_avatar);
        this.myAvatar = (SmartImageView) findViewById(R.id.my_avatar);
        this.senderAvatarArea = findViewById(R.id.sender_avatar_area);
        this.myAvatarArea = findViewById(R.id.my_avatar_area);
        this.senderNameView = (TextView) findViewById(R.id.sender_name);
        this.deleteCheckBox = (CheckBox) findViewById(R.id.deleteCheckBox);
        this.audioLenView = (TextView) findViewById(R.id.audio_len_desc);
        this.audioLoadingView = findViewById(R.id.audio_loading);
        this.bubbleArea = (ViewGroup) findViewById(R.id.bubble_area);
        this.statusIcon = (ImageView) findViewById(R.id.msg_status);
        this.resendButton = (TextView) findViewById(R.id.resend_btn);
        this.simFailView = findViewById(R.id.msg_status_sim_fail);
        this.sendAudioTimeView = (TextView) findViewById(R.id.send_audio_time);
    }
}
