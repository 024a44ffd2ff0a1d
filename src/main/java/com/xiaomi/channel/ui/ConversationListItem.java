/*
 * Shows one conversation row in a list: bind takes a ConversationListItemData and fills in the
 * name, date, unread badge, delivery status, avatar and edit-mode checkbox, then picks a content
 * area from the message type. Text-like types go into the subject line. Picture, audio, location
 * and remind types hide the subject and reveal a container that a matching bind helper fills.
 * Child views must already have been found by onFinishInflate, and every bind starts with
 * resetViews so that state from an earlier item is cleared. Image loads, thumbnail downloads and
 * reminder lookups are handed to task and listener classes that receive this view.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.AnimemojiManager;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.VerificationUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel.ui.imageview.GroupAvatarImage;
import com.xiaomi.channel.util.DateTimeUtils;
import com.xiaomi.channel.util.FriendRelation;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.HashSet;

/**
 * The View for conversation list item.
 * 
 */
public class ConversationListItem extends RelativeLayout {
    
    private static final int SMALL_SIZE = 49;
    private static final int DEFAULT_SIZE = 64;
    
    /**
     * The hosting activity, cast from the constructor context, so this view can only be inflated
     * inside a ConversationListActivity; it supplies the image loader, the shouldLoadImages switch
     * and the edit-mode flag.
     */
    final ConversationListActivity activity;
    
    /**
     * These child views are found by id in onFinishInflate and stay null until then, so bind must
     * not run before inflation finishes.
     */
    private TextView fromView;
    private TextView subjectView;
    private TextView subjectLine2;
    private TextView dateView;
    private TextView statusView;
    
    private TextView newMsgNum;
    
    
    
    CheckBox checkBox;
    
    private SmartImageView avatar;
    
    /**
     * tag for buddies that has verified.
     */
    private ImageView verifiedIcon;
    
    private View pictureContainer;
    ImageView pictureView;
    private ScaleableAudioPlayLayout audioLayout;
    
    private View commonView;
    private ImageView commonIcon;
    TextView commonBody;
    
    /**
     * Passed to AttachmentUtils.downloadThumbnail as the transfer listener; it stays null unless
     * setNetworkClient is called first.
     */
    private TransferListener networkClient;
    
    /**
     * the data source in adapter
     */
    ConversationListItemData itemData;
    
    /**
     * the position in adapter
     */
    private int position = -1;
    
    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ConversationListActivity)context;
    }

    /**
     * Starts from a placeholder and, when image loading is enabled, shows the image from the
     * bitmap cache, starts an async load, or starts a thumbnail download, then sets the click
     * listener; a missing attachment leaves only the placeholder and no listener.
     */
    private void bindPictureMessage(long buddyId) {
    	
        pictureView.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_bg_icon_150));
        pictureView.setTag(buddyId);
        if (CommonUtils.isImageLoadingDisabled()) {
        } else {
            if (itemData.getAttachment() == null) {
                MyLog.d("ConversationListItem.bindPictureMessage att is null account=" + itemData.getAccount());
                return;
            }
            // Only the id of the attachment held by the item data is used; the full record is
            // fetched again here.
            Attachment att = AttachmentUtils.getAttachment(itemData.getAttachment().attachmentId, activity);
            if (att == null) {
                MyLog.d("ConversationListItem.bindPictureMessage att is null account=" + itemData.getAccount());
                return;
            }
            String thumbnailPath = AttachmentUtils.getThumbnailPath(att.thumbnail);
            // When no file is at the first thumbnail path, it is replaced by the path built from
            // the old-style file name.
            if (!TextUtils.isEmpty(thumbnailPath) && !new File(thumbnailPath).isFile()) {
                thumbnailPath = AttachmentUtils.getThumbnailPath(CommonUtils.getOldFileName(att.thumbnail));
            }
            
            // A non-empty att.title is used directly as the image file; with an empty title only
            // the thumbnail can be shown, and only if its file exists, otherwise a download is
            // started.
            boolean isAudioDownload = TextUtils.isEmpty(att.title);
            
            // If image is downloaded,show image
            if (!isAudioDownload || (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).isFile())) {
                String imageFile;
                if (!isAudioDownload) {
                    imageFile = att.title;
                } else {
                    imageFile = thumbnailPath;
                }
                // When XMTabActivity.bitmapCache is null, every bind goes through the async load
                // task, which gets the buddy id and the file path.
                Bitmap imageCache = null;
                if (XMTabActivity.bitmapCache != null) {
                    imageCache = XMTabActivity.bitmapCache.getBitmap(imageFile);
                }
                if (imageCache != null) {
                    pictureView.setImageBitmap(imageCache);
                } else {

                    AsyncTaskUtils.executeTask(new ConversationItemImageLoadTask(this),
                            String.valueOf(buddyId), imageFile);
                }
            } else {
                // download thumbnail and show default icon
                if (CommonUtils.isNetworkAvailable(getContext())) {
                    // A download starts only if the attachment id is not skipped, no download for
                    // this message id is running and SD card downloads are allowed; registering
                    // the message id right after the call keeps later binds of the same row from
                    // starting a second download.
                    if (!AttachmentUtils.isSkippedId(att.attachmentId)
                            && !ComposeMessageActivity.isThumbnailDownloading(itemData
                                    .getMessageId()) && !CommonUtils.isSdcardDownloadDisabled()) {
                        AttachmentUtils.downloadThumbnail(getContext(),
                                150, att,
                                thumbnailPath, networkClient);
                        ComposeMessageActivity.addThumbnailDownloading(itemData.getMessageId());
                    }
                }
            }
            
            // The listener gets the resolved thumbnail path, including the old-style fallback,
            // whether or not an image was shown.
            pictureView.setOnClickListener(new ConversationAttachmentClickListener(this, att, thumbnailPath));
        }
    }
    
    /**
     * Hides every optional area and clears the subject text and drawables; bind calls this first
     * because it only turns on the parts the new data needs, so anything left visible would carry
     * over from the earlier item.
     */
    private void resetViews() {
        subjectLine2.setVisibility(View.GONE);
        
        pictureContainer.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        commonView.setVisibility(View.GONE);
        
        newMsgNum.setVisibility(View.GONE);
        
        statusView.setVisibility(View.GONE);
        verifiedIcon.setVisibility(View.GONE);
        subjectView.setVisibility(View.VISIBLE);
        subjectView.setCompoundDrawables(null, null, null, null);
        subjectView.setText("");
    }
    
    /**
     * Group conversations (isBuddy) read the BuddyEntry from BuddyCache: buddy type 8 gets a
     * composite GroupAvatarImage cached by account id, and other types parse extraJson into
     * BigGroupInfo and load its icon URL over the default group drawable. Other rows load the
     * photo thumbnail URL when buddyId is positive and image loading is on, else the
     * customer-service or default contact picture.
     */
    private void updateAvatarView() {
        avatar.setBackgroundDrawable(null);
        avatar.setPadding(0, 0, 0, 0);
        avatar.setImageLoader(activity.getImageLoader());
        
        if (itemData.isBuddy()) {
            BuddyEntry entry = BuddyCache.getByAccount(itemData.getAccount(), activity);
            if (entry == null) {
                MyLog.d("ConversationListItem.updateAvatarView buddyEntry is null account=" + itemData.getAccount());
            } else {
                if (8 == entry.buddyType) {
                    GroupAvatarImage groupAvatarImage = new GroupAvatarImage(entry);
                    com.loopj.android.image.BitmapImage image = new com.loopj.android.image.BitmapImage(
                            ((BitmapDrawable) getResources().getDrawable(
                                    R.drawable.face_group_default)).getBitmap());
                    avatar.setImage(groupAvatarImage, image, image,
                            activity.shouldLoadImages() ? activity.getImageLoader() : null,
                            GroupAvatarImage.getAvatarCache(), entry.accountId, true);
                } else {
                    BigGroupInfo info = null;
                    String bigGroupInfo = entry.extraJson;
                    // An empty extraJson leaves info null, so only the default group drawable is
                    // shown.
                    if (!TextUtils.isEmpty(bigGroupInfo)) {
                        info = new BigGroupInfo(bigGroupInfo);
                    }
                    avatar.setImageDrawable(getResources().getDrawable(R.drawable.all_images_default_group));

                    if (null != info && !TextUtils.isEmpty(info.getGroupIconUrl())) {
                        avatar.setImageUrl(info.getGroupIconUrl(),
                                new com.loopj.android.image.BitmapImage(
                                        ((BitmapDrawable) getResources().getDrawable(R.drawable.all_images_default_group)).getBitmap()),
                                activity.shouldLoadImages() ? activity.getImageLoader() : null,
                                new com.loopj.android.image.RoundedCornerProcessor());
                    }
                }
            }
        } else {
            long buddyId = itemData.getBuddyId();
            String photoName = itemData.getPhotoName();
            String photoName2 = PhotoNameUtil.getThumbnailUrl(photoName);
            if (buddyId > 0 && !TextUtils.isEmpty(photoName2) && !CommonUtils.isImageLoadingDisabled()) {
                avatar.setImageUrl(photoName2,
                        new com.loopj.android.image.BitmapImage(
                                ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_list_picture_boy)).
                                getBitmap()),
                        activity.shouldLoadImages() ? activity.getImageLoader() : null,
                        new com.loopj.android.image.RoundedCornerProcessor());
            } else {
                if(MiliaoCustomerService.isCustomerService(itemData.getAccount())) {
                    String account = CommonUtils.getAccountName(itemData.getAccount());
                    MiliaoCustomerService.setAvatar(avatar, account);
                }else{
                    avatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_list_picture_boy));
                }
            }
        }
    }
    
    private void bindAudioMessage() {
        audioLayout.bindWithWidth(itemData.getAttachment(), getResources()
                .getDimensionPixelSize(R.dimen.conv_audio_length));
    }
    
    private void bindLocationMessage() {
        commonIcon.setImageDrawable(getResources().getDrawable(R.drawable.all_images_position));
        commonBody.setText(itemData.getBody());
        commonIcon.setOnClickListener(new ConversationAttachmentShareListener(this));
    }
    
    /**
     * Type 18 fetches the reminder asynchronously from a URI built by appending reminderId to the
     * remind content URI, leaving commonBody to that task; type 19 shows the generic type
     * description; type 20 sets only the icon.
     */
    private void bindRemindMessage() {
        commonIcon.setImageDrawable(getResources().getDrawable(R.drawable.all_images_remind));
        if (itemData.getMessageType() == 18) {
            Uri reminderUri = ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, itemData.getReminderId());
            AsyncTaskUtils.executeTask(new ConversationItemRemindTask(this, reminderUri));
        } else if (itemData.getMessageType() == 19) {
            commonBody.setText(MediaTypeChecker.getTypeDescription(itemData.getMessageType(), getContext()));
        }
        
    }
    
    public ConversationListItemData getItemData() {
        return this.itemData;
    }

    /**
     * The activity parameter shadows the field: smiley and string lookups use the parameter, while
     * edit mode is read from the field.
     */
    public final void bind(Activity activity, ConversationListItemData cListItemData, HashSet<Long> checkedBuddyIds, int position) {
        resetViews();
        
        this.position = position;
        
        this.itemData = cListItemData;
        
        long buddyId = this.itemData.getBuddyId();
        
        dateView.setText(this.itemData.getDateText());
        
        String subject = this.itemData.getDisplayName();
        fromView.setText(SmileyParser.getInstance().toSmileySpannable(activity,
                subject == null ? "" : subject, fromView.getTextSize(), true, false, true));
        
        // show verification.
        if (VerificationUtils.isVerified(this.itemData.getBuddyLevel())) {
            verifiedIcon.setImageDrawable(getResources().getDrawable(VerificationUtils.getVerifiedIconResId(this.itemData.getBuddyLevel())));
            verifiedIcon.setVisibility(View.VISIBLE);
        }
        
        // The badge shows the numeric count, except for the conversation whose buddy account id
        // equals the jid built from "500", which shows "N"; a count of zero or less keeps the
        // badge hidden.
        int unreadCount = this.itemData.getUnreadCount();
        if (unreadCount > 0) {
            newMsgNum.setVisibility(View.VISIBLE);
            newMsgNum.setText(String.valueOf(this.itemData.getUnreadCount()));
            if (this.itemData.getBuddyEntry() != null) {
                String jid = JIDUtils.toXiaomiJid("500");
                if (this.itemData.getBuddyEntry().accountId.equals(jid)) {
                    newMsgNum.setText("N");
                }
            }
        }
        
        String body = this.itemData.getBody();
        
        int messageType = this.itemData.getMessageType();
        // Types of 1 or less, 13, 15 and 22 show the body as text. Group conversations use one
        // line plus an optional second line from getLine2; others use up to two lines, and a body
        // equal to an entry of SubscriptionUtils.ROBOT_KEYS is replaced by the string at the same
        // index in robotNameResIds. An empty body leaves the subject blank.
        if (messageType <= 1 ||
                messageType == 13 ||
                messageType == 15 ||
            messageType == 22) {
            if (this.itemData.isBuddy()) {
                subjectView.setSingleLine(true);
                subjectView
                        .setText(SmileyParser.getInstance().toSmileySpannable(activity, body == null ? "" : body,
                                subjectView.getTextSize(), true, false, true));
                if (!TextUtils.isEmpty(this.itemData.getLine2())) {
                    this.subjectLine2.setText(SmileyParser.getInstance().toSmileySpannable(activity,
                            this.itemData.getLine2(), this.subjectLine2.getTextSize(), true, false, true));
                    subjectLine2.setVisibility(View.VISIBLE);
                }
            } else {
                subjectView.setSingleLine(false);
                subjectView.setMaxLines(2);
                if (!TextUtils.isEmpty(body)) {                    
                    for (int i = 0; i < SubscriptionUtils.ROBOT_KEYS.length; i++) {
                        if (SubscriptionUtils.ROBOT_KEYS[i].equals(body)) {
                            body = activity.getString(SubscriptionUtils.robotNameResIds[i]);
                        }
                    }
                    subjectView.setText(SmileyParser.getInstance().toSmileySpannable(activity,
                            body == null ? "" : body, subjectView.getTextSize(), true, false, true));                    
                }
            }
        } else if (messageType == 14) {
            if(!TextUtils.isEmpty(body)) {
                BuddyEntry sourceBuddy = BuddyCache.getByAccount(body, activity);
                if(sourceBuddy != null) {
                    String name = "";
                    if (!TextUtils.isEmpty(sourceBuddy.getDisplayName()))
                        name = sourceBuddy.getDisplayName();
                    else if (!TextUtils.isEmpty(sourceBuddy.nickname))
                        name = sourceBuddy.nickname;
                    String account = JIDUtils.getAccountFromJid(sourceBuddy.accountId);
                    FriendRelation relation =  MLCommonUtils.getFriendRelation(activity, sourceBuddy.relationType);
                    String nextLine = activity.getResources().getString(R.string.friend_recommend_robot_conversation_head, name, account, relation.label);
                    subjectView.setText(nextLine);
                }
            }
        }  else if (messageType == 21) {       
            if(!TextUtils.isEmpty(body)) {
                // Type 21 holds a call record as semicolon-separated fields: outgoing flag,
                // answered flag, duration and an optional video flag. For example "false;true;65"
                // is an answered incoming voice call, shown as the phone_callin text plus
                // DateTimeUtils.formatDuration(65). At least three fields are required, and the
                // duration must parse as an integer.
                String[] strArray = body.split(";");
                boolean bOut = Boolean.parseBoolean(strArray[0]);
                boolean bAnswer = Boolean.parseBoolean(strArray[1]);
                int duration = Integer.parseInt(strArray[2]);
                boolean bVideoCall = false;
                if(strArray.length > 3) {
                    bVideoCall = Boolean.parseBoolean(strArray[3]);
                }
                if(bOut) {
                    // Outgoing calls get one icon either way; incoming calls pick the answered or
                    // unanswered icon.
                    subjectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_out_white_bkg, 0, 0, 0);
                    if(bAnswer) {
                        subjectView.setText(getContext().getString(bVideoCall? R.string.video_callout : R.string.phone_callout) + "  " +
                                DateTimeUtils.formatDuration(duration, getContext()));                         
                    } else {
                        subjectView.setText(getContext().getString(bVideoCall ? R.string.video_callout : R.string.phone_callout) + "  " +
                                getContext().getString(R.string.phone_callout_unanswer));                          
                    }                   
                } else {
                    if(bAnswer) {
                        subjectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_in_answered_white_bkg, 0, 0, 0);
                        subjectView.setText(getContext().getString(bVideoCall ? R.string.video_callin : R.string.phone_callin) + "  " +
                                DateTimeUtils.formatDuration(duration, getContext())); 
                    } else {
                        subjectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_in_unanswered_white_bkg, 0, 0, 0);                   
                        subjectView.setText(getContext().getString(bVideoCall ? R.string.video_callin_unanswer : R.string.phone_callin_unanswer) + "  " + 
                                getContext().getString(R.string.phone_call_ring_number, (duration + 3) / 3));                       
                    }
                }                
            }
        } else if (messageType == 16
                || messageType == 27) {
            // Types 16 and 27 show only the generic type description; types 23 and 28 show the raw
            // body with no smiley conversion.
            String text = MediaTypeChecker.getTypeDescription(messageType, getContext());
            subjectView.setText(text);
        } else if (messageType == 23
                || messageType == 28) {
            subjectView.setText(body);
        } else if (messageType == 33) {
            // For group conversations type 33 is shown like text; for others AnimemojiManager
            // turns the body into a title.
            if (this.itemData.isBuddy()) {
                subjectView.setSingleLine(true);
                subjectView
                        .setText(SmileyParser.getInstance().toSmileySpannable(activity, body == null ? "" : body,
                                subjectView.getTextSize(), true, false, true));
                if (!TextUtils.isEmpty(this.itemData.getLine2())) {
                    this.subjectLine2.setText(SmileyParser.getInstance().toSmileySpannable(activity,
                            this.itemData.getLine2(), this.subjectLine2.getTextSize(), true, false, true));
                    subjectLine2.setVisibility(View.VISIBLE);
                }
            } else {
                subjectView.setText(AnimemojiManager.getAnimemojiTitle(getContext(), body));
            }            
        } else {
            // Every remaining type hides the subject and shows one media area; a type not listed
            // in the switch leaves the row with no content area.
            subjectView.setVisibility(View.GONE);
            
            switch (this.itemData.getMessageType()) {
                case 2:
                case 9:
                case 12:
                case 17:
                    pictureContainer.setVisibility(View.VISIBLE);
                    bindPictureMessage(buddyId);
                    break;
                case 3:
                case 8:
                case 10:
                case 11:
                    audioLayout.setVisibility(View.VISIBLE);
                    bindAudioMessage();
                    break;
                case 6:
                    commonView.setVisibility(View.VISIBLE);
                    bindLocationMessage();
                    break;
                case 18:
                case 19:
                case 20:
                    commonView.setVisibility(View.VISIBLE);
                    bindRemindMessage();
                    break;
            }            
        }
        
        // getOutboundStatus returns -1 for inbound messages, which reaches the default case and
        // keeps the status hidden; status 4 reads as heard for audio types and read otherwise.
        int status = 0;
        boolean showStatus = true;
        switch (this.itemData.getOutboundStatus()) {
            case 1:
                status = R.string.unsent_status;
                break;
            case 2:
                status = R.string.sent_status;
                break;
            case 3:
                status = R.string.received_status;
                break;
            case 4:
                status = MediaTypeChecker.isAudio(this.itemData.getMessageType())
                        ? R.string.heard_status
                        : R.string.read_status;
                break;
            case 100:
                status = R.string.draft_status;
                break;
            default:
                showStatus = false;
                break;
        }
        if (showStatus) {
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
        }
        
        // Rows whose buddy account id equals the jid built from "500" or "501", and rows without a
        // positive buddy id, get no avatar click; the listener is cleared explicitly so one from
        // an earlier bind does not remain.
        boolean isMenuOrInfoOpen = false;
        String menuJid = JIDUtils.toXiaomiJid("501");
        String infoJid = JIDUtils.toXiaomiJid("500");
        
        if (this.itemData.getBuddyEntry() != null &&
                (this.itemData.getBuddyEntry().accountId.equals(infoJid) ||
                        this.itemData.getBuddyEntry().accountId.equals(menuJid))) {
            isMenuOrInfoOpen = true;
        }
        
        if (buddyId > 0 && !isMenuOrInfoOpen) {
            avatar.setOnClickListener(new ConversationItemAvatarClickListener(this, buddyId));
        } else {
            avatar.setOnClickListener(null);
        }
        
        updateAvatarView();
        
        // The checkbox reflects whether this row's buddy id is in checkedBuddyIds, and the
        // listener receives the same set the caller passed in.
        if (this.activity.isEditMode()) {
            checkBox.setVisibility(View.VISIBLE);
            if (checkedBuddyIds.contains(this.itemData.getBuddyId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnClickListener(new ConversationItemCheckListener(this, checkedBuddyIds));
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }
    
    public void setNetworkClient(TransferListener networkClient) {
        this.networkClient = networkClient;
    }
    
    /**
     * Returns the position from the last bind, or -1 before any bind.
     */
    public int getPosition() {
        return position;
    }
    
    /**
     * Each of these ids must exist in the layout, since bind and the helpers use the fields
     * without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        fromView = (TextView)findViewById(R.id.from);
        subjectView = (TextView)findViewById(R.id.subject);
        dateView = (TextView)findViewById(R.id.date);
        avatar = (SmartImageView)findViewById(R.id.avatar);
        newMsgNum = (TextView)findViewById(R.id.new_msg_num);
        statusView = (TextView)findViewById(R.id.deliver_status);
        checkBox = (CheckBox)findViewById(R.id.conversation_checkbox);
        verifiedIcon = (ImageView)findViewById(R.id.buddy_verified);
        subjectLine2 = (TextView)findViewById(R.id.subject_line2);
        
        pictureContainer = findViewById(R.id.conv_item_img_container);
        pictureView = (ImageView)findViewById(R.id.conv_item_img);
        audioLayout = (ScaleableAudioPlayLayout)findViewById(R.id.conv_item_audio);
        commonView = findViewById(R.id.conv_item_common);
        commonIcon = (ImageView)findViewById(R.id.conv_item_common_icon);
        commonBody = (TextView)findViewById(R.id.conv_item_common_body);
        
    }
}
