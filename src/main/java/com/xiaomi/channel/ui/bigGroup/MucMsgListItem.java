/*
 * Renders one row of a multi-user chat: bindMessage is called with a message and chooses avatars,
 * a bubble layout and a show method from the message type. The row's child views are found once in
 * onFinishInflate and reused on every bind, so each show method first resets the views a previous
 * message may have changed. Image, location and audio rows read the message's Attachment and may
 * start thumbnail or map downloads. Those downloads report to a shared DownloadCallback and are
 * marked pending so that rebinding does not start them again. onMessageClick opens, downloads,
 * plays or shares the attachment, depending on the message type.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMBitmapFactory;
import com.xiaomi.channel.common.utils.XMBitmapFactory.RefBitmap;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.data.OpenApplication;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel.ui.HandWriteActivity;
import com.xiaomi.channel.ui.ImageViewAndDownloadActivity;
import com.xiaomi.channel.ui.MessageViewCache;
import com.xiaomi.channel.ui.RemindSetTimeActivity;
import com.xiaomi.channel.util.AttachmentDownloadMapTask;
import com.xiaomi.channel.util.AttachmentManagerUtils;
import com.xiaomi.channel.util.DateTimeUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;

import junit.framework.Assert;

/**
 * A LinearLayout row that is bound again for each message it shows. Every field set in
 * onFinishInflate must exist in the row layout, because bindMessage dereferences them without null
 * checks.
 */
public class MucMsgListItem extends LinearLayout {	
	
	public static final int BUBBLE_HEIGHT_SMALL = 33;
	public static final int BUBBLE_HEIGHT_MIN = 41;
	public static final int BUBBLE_HEIGHT_MEDIUM = 37;
	public static final int BUBBLE_HEIGHT_LARGE = 48;
	
	/**
	 * Used by showResendButton: an unsent message gets a resend button only once its send time is
	 * more than 15 s in the past. Before that, a refresh is posted for the remaining time.
	 */
	public static final int RESEND_DELAY_MS = 15 * 1000;          
	public static final int LINK_FLAGS = Linkify.ALL; 
	public static final String TIME_FORMAT_PATTERN = "%1$s %2$s%3$s%4$s%5$s";
	public static final String SUBSCRIBE_FORMAT_PATTERN = "%1$s  %2$d   %3$s%4$s%5$s%6$s";

	private SmartImageView senderAvatar;
	private SmartImageView myAvatar;
	private View myAvatarArea;
	private View senderAvatarArea;
	private TextView timeStamp;
    private TextView senderName;
	private LinearLayout messageContent;
	public CheckBox deleteCheckBox;
	private TextView messageTextView;
	private TextView audioLenDesc;
	private View audioLoading;
	private TextView sendAudioTime;
	private ViewGroup bubbleArea;
	private ImageView msgStatus;
	private TextView resendButton;
	private View leftPadding;
	private LayoutInflater inflater;
	private View msgStatusSimFail;
	private  TextView fileInfo;
	private  TextView receiveImageProgress;
	private  View downloadingThumbnail;

	/**
	 * Set by every bindMessage call. It supplies the image loader and ready flag, the group-member
	 * and special-group flags, the selected ids for delete mode and the audio player.
	 */
	MucMsgListAdapter adapter;
	Handler handler;
	/**
	 * The message from the last bindMessage call. updateCheckBox reads it to look up the selection
	 * state.
	 */
	private MucMessage message;	
	Context context;
	private View mapDownloadingView;
	/**
	 * Read only inside updateCheckBox, so a change made through setDeleteMode shows up on the next
	 * bindMessage.
	 */
	private boolean deleteMode = false;
	/**
	 * Created lazily by ensureCallback and kept for the life of the row. Every thumbnail and map
	 * download started from this row reports to it.
	 */
	private TransferListener downloadCallback;
	private OpenApplication openApplication;

    /**
     * Set once the owner avatar has been requested. After that, loadMyAvatar does nothing on later
     * binds.
     */
    private boolean myAvatarLoaded = false;
    private boolean senderAvatarLoaded = false;
    /**
     * The sender id whose avatar was last cached, compared against the next message's sender in
     * loadSenderAvatar.
     */
    private String senderAvatarFromId;
 	
    public MucMsgListItem(Context context ){
        super(context);
    }

	/**
	 * Constructor used when the row is inflated from XML. It stores the context that the resource
	 * lookups and the show methods rely on.
	 */
	public MucMsgListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
		
		// child views never take focus
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Formats a send time for the time divider. Times less than an hour in the past give a
	 * relative string. All other times, including times in the future (span zero or negative),
	 * give a full date, year and time.
	 */
	public static String formatMessageTime(Context context, long time) {
		long span = System.currentTimeMillis() - time;
		if (span > 0 && span < DateUtils.HOUR_IN_MILLIS) {
			if (span < 30 * DateUtils.SECOND_IN_MILLIS) {
				return context.getString(R.string.within_s_secs);
			}
			// Adding 0.5 before rounding turns any partial minute into the next whole minute. For
			// example, a span of 90 s gives 1.5 + 0.5 = 2.0, which is 2 minutes. A span of 30 s
			// gives 1.0, which is 1 minute.
			long minutes = Math.round(span * 1.0 / DateUtils.MINUTE_IN_MILLIS + 0.5);
			return context.getString(R.string.within_1_hour, minutes);
		}
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
		return DateUtils.formatDateTime(context, time, flags);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Binds a message to the row: it stores the inflater, adapter and message, resets the status
	 * views, sets the avatars, inflates and fills the bubble, then sets the time divider, check
	 * box, status views and gravity. Call onFinishInflate first, because every view field is
	 * dereferenced here.
	 */
	public void bindMessage(LayoutInflater inflater, MucMsgListAdapter adapter, MucMessage message) {
		this.inflater = inflater;
		this.adapter = adapter;
		this.message = message;
		
		setLongClickable(false);
		// Must run before the switch, because the image and location show methods pass
		// downloadCallback into the downloads they start.
		ensureCallback();
		// The row is reused, so status views left visible by the previous message are hidden
		// before the new message can show its own.
		hideStatusViews();
		 // Message types 15, 21, 14 and 13 show no avatar on either side. All other types show the
		 // sender avatar when inbound and the owner avatar when outbound.
		 if (message.getMessageType() != 15 &&
				 message.getMessageType() != 21 &&
				 message.getMessageType() != 14 &&
				 message.getMessageType() != 13) {
	         if (message.isInbound()) {
	             // The sender's name appears only when the adapter reports group membership.
	             senderName.setVisibility(adapter.isGroupMember() ? View.VISIBLE :View.GONE);
	             senderAvatarArea.setVisibility(View.VISIBLE);
	             myAvatarArea.setVisibility(View.GONE);
	             loadSenderAvatar(message);
	         } else {
	             loadMyAvatar();
	             senderAvatarArea.setVisibility(View.GONE);
	             myAvatarArea.setVisibility(View.VISIBLE);
	         }
		} else {
            senderAvatarArea.setVisibility(View.GONE);
            myAvatarArea.setVisibility(View.GONE);
		}

		// Each case passes a cache key and a layout to inflateBubbleArea. That method returns
		// false every time, so the negated checks always go on to call the show method.
		switch (message.getMessageType()) {
		    case 21: // call record
		    	if (! inflateBubbleArea(message.getMsgId(), 8, R.layout.voip_message_item)) {
		    		showCallInfo(message);
		    	}
		        break;
			case 3:
			case 8:
			case 10:
			case 11: // audio
				inflateBubbleArea(message.getMsgId(), 2,
						R.layout.bubble_area_audio);
				showAudioMessage(message);
				break;
			case 6: // location
				// Inbound and outbound location bubbles use different layouts, so they take
				// different cache keys (3 and 4). This keeps a cached receive view from being
				// reused for a sent message.
				inflateBubbleArea(message.getMsgId(), message.isInbound() ? 3
						: 4, (message.isInbound() ? R.layout.bubble_area_location_receive
						: R.layout.bubble_area_location_send));
				showLocationMessage(message);
				break;
			case 2:
			case 9:
			case 12:
			case 17: // image
				inflateBubbleArea(message.getMsgId(), message.isInbound() ? 0
						: 1, (message.isInbound() ? R.layout.bubble_area_image_receive
						: R.layout.bubble_area_image_send));
				showImageMessage(message);
				break;
			// Types 13 and 14 put nothing in the bubble area. updateGravity and updateStatusViews
			// also treat them separately.
			case 13:
			case 14:
				break;
			// Replaces the message body itself with a fixed "not supported" string chosen by
			// direction, then renders it as plain text. Any later reader of this MucMessage sees
			// the replaced body.
			case 16:
				message.setBody(context.getString(message.isInbound() ? R.string.no_support_recv_miworld
						: R.string.no_support_send_miworld));
				if (! inflateBubbleArea(message.getMsgId(), 10, R.layout.bubble_area_text)) {
                    showTextMessage(message);
                }
				break;
			case 15: // system text
				   if (! inflateBubbleArea(message.getMsgId(), 9, R.layout.bubble_area_system_text)) {
						showSystemText(message);
					}
				break;
			case 18:
			case 19: // remind
				inflateBubbleArea(message.getMsgId(), 7, R.layout.bubble_area_remind);
				showRemindMessage(message);
				break;
			default:
				if (! inflateBubbleArea(message.getMsgId(), 10, R.layout.bubble_area_text)) {
                    showTextMessage(message);
                }
				break;
		}

		// The time stamp text is always set, but it is visible only on messages flagged as time
		// dividers.
		timeStamp.setVisibility(message.isTimeDivider() ? View.VISIBLE : View.GONE);
		timeStamp.setText(formatMessageTime(context, message.getSendTime()));

		// These three run after the bubble is filled. updateStatusViews may show the resend button
		// or post a delayed refresh, based on the status the message has now.
		updateCheckBox();
		updateStatusViews(message);
		updateGravity(message);
	}
	
	/**
	 * Hides every status view that only some message types use. Each show method then turns on
	 * only the views it needs.
	 */
	private void hideStatusViews() {
        audioLoading.setVisibility(GONE);
        msgStatus.setVisibility(GONE);
        resendButton.setVisibility(GONE);
        msgStatusSimFail.setVisibility(GONE);
        audioLenDesc.setVisibility(GONE);
        sendAudioTime.setVisibility(GONE);
	}

	private void initContext(Context context) {
		this.context = context;
	}

	/**
	 * Sizes an image view to a bitmap. Bitmaps smaller than the thumbnail box in both dimensions
	 * keep their own size. Larger ones are scaled so the longer side fills the box with the aspect
	 * ratio kept. Both sides are then raised to the smallest thumbnail size.
	 */
	private void fitBitmapLayout(android.view.ViewGroup.LayoutParams layoutParams, Bitmap bitmap) {
		int thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
		int thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
		int thumbnailHeightSmallest = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height_smallest);
    int thumbnailWidthSmallest = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width_smallest);
    if (bitmap.getHeight() < thumbnailHeight && bitmap.getWidth() < thumbnailWidth) {
      layoutParams.width = LayoutParams.WRAP_CONTENT;
      layoutParams.height = LayoutParams.WRAP_CONTENT;
    } 
    else if (bitmap.getHeight() > bitmap.getWidth()) {
      layoutParams.height = thumbnailHeight;
      layoutParams.width = thumbnailWidth * bitmap.getWidth() / bitmap.getHeight();
    } 
    else {
      layoutParams.width = thumbnailWidth;
      layoutParams.height = thumbnailHeight * bitmap.getHeight() / bitmap.getWidth();
    }

    // The minimums are applied after scaling, so a very thin image can end up with a stretched
    // aspect ratio rather than a near-invisible strip.
    if (layoutParams.height < thumbnailHeightSmallest) {
      layoutParams.height = thumbnailHeightSmallest;
    }

    if (layoutParams.width < thumbnailWidthSmallest) {
      layoutParams.width = thumbnailWidthSmallest;
    }
	}

	/**
	 * Puts the play control back to a fixed idle state with no click handling, so a recycled row
	 * never keeps the previous message's audio listener.
	 */
	private void resetSoundLayout(SoundPlayLayout play) {
        play.updateState(new AudioPlayEvent(3), SoundPlayLayout.STATE_PLAYING);
        play.setOnClickListener(null);
        play.setClickable(false);
	}
	
    /**
     * Gives the play control its attachment and lets it refresh its own state from that
     * attachment.
     */
    private void bindSoundLayout(SoundPlayLayout play, Attachment attachment) {
        play.setAttachment(attachment);
        play.refreshState(SoundPlayLayout.STATE_PLAYING);
    }
	
	/**
	 * Opens the image viewer. When attachment.title holds a local file, the viewer gets that file.
	 * Otherwise it gets the thumbnail plus the attachment id so it can fetch the full image. The
	 * attachment's url field is passed as the intent's MIME type.
	 */
	private void openImageAttachment(Attachment attachment) {
		Intent intent = new Intent(getContext(), ImageViewAndDownloadActivity.class);
		if (!TextUtils.isEmpty(attachment.title)) {
			intent.setDataAndType(Uri.fromFile(new File(attachment.title)), attachment.url);
		} else {
			String thumbnailPath = AttachmentUtils.getThumbnailPath(attachment.thumbnail);
			intent.setDataAndType(Uri.fromFile(new File(thumbnailPath)), attachment.url);
			intent.putExtra("ext_download_attachment_id",
					attachment.attachmentId);
			// Only the thumbnail path caches the attachment, before the viewer is started with
			// that id.
			AttachmentUtils.cacheAttachment(attachment);
		}
		intent.putExtra("ext_doodle", true);
		((Activity)getContext()).startActivityForResult(intent,
				ImageViewAndDownloadActivity.DEFAULT_SCREEN_FLAG);
	}
	
	/**
	 * Shows receive progress for an image attachment as a percentage. Nothing changes when there
	 * is no thumbnail or when the original file already exists. The indicator is hidden when the
	 * thumbnail name is not in the download progress map.
	 */
	private void updateDownloadProgress(MucMessage message, Attachment attachment) {
		View downloadingView = findViewById(R.id.received_image_downloading);
		if (attachment ==null || 
				TextUtils.isEmpty(attachment.thumbnail)) {
			return ;
		}
		if (message.getMessageType() == 3) {
			Assert.assertTrue(false);	
			return ;
		}
		 // original file already stored locally
		if (! TextUtils.isEmpty(attachment.title) && (new File(attachment.title).isFile())) {
			return ;
		}
		if (!AttachmentManagerUtils.containsName(attachment.thumbnail)) {
			downloadingView.setVisibility(View.GONE);
			return ;
		}
		receiveImageProgress.setVisibility(View.VISIBLE);
		downloadingView.setVisibility(View.VISIBLE);
		long progress = AttachmentManagerUtils.getValueByName(attachment.thumbnail);
		// A size of zero is shown as 100% so the division below never divides by zero. Otherwise,
		// for example, 512 of 2048 bytes shows as 512*100/2048 = 25%.
		if (attachment.size == 0) {
            receiveImageProgress.setText("100%");
        } else {
            receiveImageProgress.setText((int) (progress * 100 / attachment.size) + "%");
        }
	}
	
	/**
	 * Shows the upload percentage in the sent-image bubble. The label is hidden first, and made
	 * visible again only while AttachmentUtils reports a transfer for this attachment id.
	 */
	private void updateUploadProgress(MucMessage message, Attachment attachment, int outboundStatus,
			ViewGroup bubbleArea) {
		TextView progress = (TextView) bubbleArea.findViewById(R.id.sent_image_progress);
		progress.setVisibility(View.GONE);
		if (attachment ==null) {
			return ;
		}
		if (message.getMessageType() == 3) {
			Assert.assertTrue(false);	
			return ;
		}
		// upload file
		if (AttachmentUtils.isDownloading(attachment.attachmentId)) {
			progress.setVisibility(View.VISIBLE);
			long progressValue = AttachmentUtils.getProgress(attachment.attachmentId);
			if (attachment.size == 0) {
				progress.setText("100%");
			} else {
				// Same arithmetic as the receive side. For example, 300 of 1200 bytes shows 25%,
				// and a zero size shows 100% instead of dividing by zero.
				progress.setText((int) (progressValue * 100 / attachment.size) + "%");
			}
		} 
	}
	
	/**
	 * Fills messageTextView from a body string. A robot key becomes a clickable subscription
	 * prompt built from the robot at the matching index. Any other body gets smiley spans and
	 * links. The text color is reset first because the view is reused.
	 */
	private void setMessageText(MucMessage message, String body) {
		messageTextView.setTextColor(getResources().getColorStateList(R.drawable.read_black_color));
	     if (SubscriptionUtils.isRobotKey(body)) {
	            for (int i = 0; i < SubscriptionUtils.ROBOT_KEYS.length; i++) {
	                if (SubscriptionUtils.ROBOT_KEYS[i].equals(body)) { 
	                    String rootName = context.getString(SubscriptionUtils.robotNameResIds[i])
	                            + context.getString(R.string.subscribe_sub);
	                        // Runs every time a robot-key message is rendered, not only on a tap.
	                        SubscriptionUtils.addRobotBuddies(context);
	                        messageTextView.setText(CommonUtils.makeClickable(rootName, context.getString(R.string.subscribe_sub), 
	                            SubscriptionUtils.robotEntries[i]));
	                    break;
	                }
	            }
	        } else {
	    		messageTextView.setText(
	    				SmileyParser.getInstance().toSmileySpannable(context, body, 5 + messageTextView.getTextSize(),
	    				true, true));
	    		Linkify.addLinks(messageTextView, LINK_FLAGS);
	        }
		// Set on every path. Without a movement method, the clickable spans and links added above
		// would not react to taps.
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Sets the inbound or outbound bubble background. It also puts the larger horizontal padding
	 * on the left for inbound bubbles and on the right for outbound bubbles. Top padding is set
	 * equal to bottom padding.
	 */
	private void setBubbleBackground(boolean inBound, int bubbleAreaResId) {
		ViewGroup inboundAndOutboundContainer = (ViewGroup) findViewById(bubbleAreaResId);
		int paddingBottom = inboundAndOutboundContainer.getPaddingBottom();
		int paddingLeft = inboundAndOutboundContainer.getPaddingLeft();
		int paddingRight = inboundAndOutboundContainer.getPaddingRight();
		if (inBound) {
			inboundAndOutboundContainer.setBackgroundResource(R.drawable.sms_msg_receive_bg);
			// For example, with left padding 10 and right padding 20: inbound gets left 20 and
			// right 10, outbound gets left 10 and right 20. Because min and max are used, repeated
			// binds do not keep swapping the padding.
			inboundAndOutboundContainer.setPadding(Math.max(paddingLeft, paddingRight), paddingBottom, Math.min(
					paddingLeft, paddingRight), paddingBottom);
		} else {
			inboundAndOutboundContainer.setBackgroundResource(R.drawable.sms_msg_sent_bg);
			inboundAndOutboundContainer.setPadding(Math.min(paddingLeft, paddingRight), paddingBottom, Math.max(
					paddingLeft, paddingRight), paddingBottom);
		}
	}
	
	/**
	 * Replaces the bubble content with the view MessageViewCache returns for this message id, key
	 * and layout. The same message therefore gets back the same cached view.
	 */
	private boolean inflateBubbleArea(long messageId, int key, int resource) {
		bubbleArea.removeAllViews();
		View subView = MessageViewCache.getView(inflater, messageId, key, resource);
		// A cached view may still be attached to another row. Its old parent is cleared first,
		// because addView throws if the child already has a parent. Clearing that parent also
		// removes any other children it held.
		if (subView.getParent() != null) { 
			ViewParent parent = subView.getParent();
			if (parent != null) {
				ViewGroup vg = (ViewGroup)parent;
				vg.removeAllViews();
				
			}
		}
		bubbleArea.addView(subView);
		((ViewGroup) bubbleArea.getChildAt(0)).setVisibility(View.VISIBLE);
		return false;
	}
	
	/**
	 * Loads the owner's avatar thumbnail once per row. The photo URL comes from the owner's buddy
	 * entry. The default picture is used when there is no thumbnail name or the SD card is
	 * unmounted.
	 */
	private void loadMyAvatar() {
		if (!myAvatarLoaded) {
			String avatarUrl = WifiMessage$Buddy.getOwnerDetailFromContext(context).entry.photoUrl;
			String thumbanilUrl = PhotoNameUtil.getThumbnailName(avatarUrl);
			com.loopj.android.image.PendingImageLoader imageLoader = adapter.getImageLoader();
			boolean isReady = adapter.isReady();
			myAvatar.setImageLoader(imageLoader);
			if (!TextUtils.isEmpty(thumbanilUrl) && !CommonUtils.isSdCardUnmounted()) {
	          // The loader is passed only when the adapter reports ready, and null otherwise. The
	          // view gets the loader through setImageLoader in both cases.
	          myAvatar.setImageUrl(thumbanilUrl, R.drawable.ic_contact_list_picture_boy, isReady ? imageLoader : null,
	              new com.loopj.android.image.RoundedCornerProcessor());
			} else {
				myAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
			}
			myAvatar.setOnClickListener(new NameCardClickListener(this));
            myAvatarLoaded = true;
		}
	}
	
	/**
	 * Creates the DownloadCallback at most once per row, so every download started from the row
	 * shares one listener.
	 */
	private void ensureCallback() {
		if (downloadCallback == null) {
			downloadCallback = new DownloadCallback(this);
		}
	}

	/**
	 * Shows the check box only in delete mode and sets it from the adapter's selection.
	 */
	private void updateCheckBox() {
		deleteCheckBox.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
		if (deleteMode) {
			boolean deleteMsg = adapter.getSelectedIds().contains(message.getMsgId());
			// While the adapter is resetting, the checked state is the inverse of membership in
			// the selected ids. For example, a selected id shows unchecked.
			deleteCheckBox.setChecked(adapter.isResetting() ? !deleteMsg : deleteMsg);
		}
	}
	
	/**
	 * Loads the sender's avatar, click handler and nickname. This is skipped only when an avatar
	 * is cached for the same sender id.
	 */
	private void loadSenderAvatar(MucMessage message) {
        if (!senderAvatarLoaded || !TextUtils.equals(senderAvatarFromId, message.getFromId())) {
            String senderAvatar = message.getSenderAvatar();
            if (TextUtils.isEmpty(senderAvatar)) {
            }
            String thumbanilUrl = PhotoNameUtil.getThumbnailName(senderAvatar);
            com.loopj.android.image.PendingImageLoader imageLoader = adapter.getImageLoader();
            boolean isReady = adapter.isReady();
            this.senderAvatar.setImageLoader(imageLoader);
            if (!TextUtils.isEmpty(thumbanilUrl) && !CommonUtils.isSdCardUnmounted()) {
                this.senderAvatar.setImageUrl(thumbanilUrl, R.drawable.ic_contact_list_picture_boy,
                		isReady ? imageLoader : null,
                        new com.loopj.android.image.RoundedCornerProcessor());
            } else {
                this.senderAvatar.setImageResource(R.drawable.ic_contact_list_picture_boy);
            }
            this.senderAvatar.setOnClickListener(new OpenNameCardClickListener(this, message));
            senderName.setText(message.getSenderNick());
            // The cache is recorded only when the adapter reports no group membership. For group
            // members, every bind loads the avatar and nickname again.
            if (!adapter.isGroupMember()) {
                senderAvatarLoaded = true;
                senderAvatarFromId = message.getFromId();
            }
        }
	}
	
	/**
	 * Sends the message to the receive or send image renderer by direction.
	 */
	private void showImageMessage(final MucMessage message) {
		if (message.isInbound()) {
			showReceivedImage(message);
		} else {
			showSentImage(message);
		}
	}
	
	/**
	 * Renders an inbound image. A local original is shown scaled. Failing that, a local thumbnail
	 * is shown cropped. Failing that, a thumbnail download is started. The file size label is
	 * shown whenever the original is not yet local.
	 */
	private void showReceivedImage(final MucMessage message) {
		int picWidth = context.getResources().getDimensionPixelSize(R.dimen.pic_width);
		int picHeight = context.getResources().getDimensionPixelSize(R.dimen.pic_height);
		int picWidthGif = context.getResources().getDimensionPixelSize(R.dimen.gif_pic_width);
		int picHeightGif = context.getResources().getDimensionPixelSize(R.dimen.gif_pic_height);
		fileInfo = (TextView) findViewById(R.id.file_info);
		receiveImageProgress = (TextView) findViewById(R.id.receive_image_progress);
		ImageView downloadingView = (ImageView) findViewById(R.id.received_image_downloading);
		downloadingThumbnail = findViewById(R.id.downloading_thumbnail);
		// Recycled rows may have shown progress, size or download views. All are hidden and the
		// placeholder is restored before any branch runs.
		downloadingView.setVisibility(View.GONE);
		fileInfo.setVisibility(View.GONE);
		receiveImageProgress.setVisibility(View.INVISIBLE);
		downloadingThumbnail.setVisibility(View.GONE);
        Attachment attachment = message.getAttachment();
        ImageView received_image = (ImageView) findViewById(R.id.received_image);
        ImageView gif_play_btn = (ImageView) findViewById(R.id.gif_play_btn);
        
        ViewGroup.LayoutParams imageViewLayoutParams = received_image.getLayoutParams();
        imageViewLayoutParams.width = LayoutParams.WRAP_CONTENT;
        imageViewLayoutParams.height = LayoutParams.WRAP_CONTENT;
          
        received_image.setImageResource(R.drawable.dialogue_richmedia_icon_photo_150);
        gif_play_btn.setVisibility(View.GONE);
        

        // sdcard mounted and the attachment has a thumbnail
        if (!CommonUtils.isSdCardUnmounted() && attachment != null &&
        		! TextUtils.isEmpty(attachment.thumbnail)) {
            RefBitmap bitmap = null;
            String thumbnailPath = AttachmentUtils.getThumbnailPath(attachment.thumbnail);
            boolean isGifImage = MediaTypes.getMediaType(attachment.url) == 17;
           // When the thumbnail path is not a file, the path built from CommonUtils' local
           // fallback name for the thumbnail is tried instead.
           if (!TextUtils.isEmpty(thumbnailPath) && ! new File(thumbnailPath).isFile()) {
				thumbnailPath = AttachmentUtils.getThumbnailPath(CommonUtils.getLocalFallbackPath(attachment.thumbnail));
			}
            try {
                // A non-empty title means the original file is stored locally.
                if (!TextUtils.isEmpty(attachment.title)) {
                	if ( !isGifImage ) {
						  // Decoded and blurred at a size bounded by 480×800, then laid out with
						  // fitBitmapLayout and stretched with FIT_XY.
						  bitmap = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(
                                                                        attachment.title, true, 480, 800);
						  if (bitmap != null) {
                              fitBitmapLayout(imageViewLayoutParams, bitmap.bitmap);
                              received_image.setScaleType(ImageView.ScaleType.FIT_XY);
                              received_image.setImageBitmap(bitmap.bitmap);
                              // The reference is acquired and stored as a view tag under the
                              // received-image id, so the row keeps hold of the RefBitmap it is
                              // drawing.
                              bitmap.acquire();
                              setTag(R.id.received_image, bitmap);
                          }
                	} else {
                        // GIFs show a still frame: the thumbnail when it exists, else the original
                        // decoded at the bounded size. The frame is drawn at the fixed GIF size
                        // with a play button over it.
                        if (! TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).isFile()) {
                            bitmap = XMBitmapFactory.getInstance()
                                                    .loadBlurredBitmap(thumbnailPath, true);
                        } else {
                            bitmap = XMBitmapFactory.getInstance()
                                                    .loadBitmapSizedBlurred(
                                                            attachment.title, true, 480, 800);
                        }
                        
                        if (bitmap != null) {
                        	bitmap.acquire();
                        	
							imageViewLayoutParams.width = picWidthGif;
	                        imageViewLayoutParams.height = picHeightGif;
	                        received_image.setScaleType(ImageView.ScaleType.FIT_XY);
                            received_image.setImageBitmap(bitmap.bitmap);
                            gif_play_btn.setVisibility(View.VISIBLE);
                            setTag(R.id.received_image, bitmap);
                        }
					}
					fileInfo.setVisibility(View.GONE); 
					receiveImageProgress .setVisibility(View.GONE);
                } else {
                    // When only the thumbnail is local, it is drawn center-cropped at the fixed
                    // picture size. The tag is set even when decoding returned null.
                    if (! TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).isFile()) {
                        bitmap = XMBitmapFactory.getInstance().loadBlurredBitmap(thumbnailPath, true);
                        if (bitmap != null) {
                        	bitmap.acquire();
                            received_image.setImageBitmap(bitmap.bitmap);
                            imageViewLayoutParams.width = picWidth;
                            imageViewLayoutParams.height = picHeight;
                            received_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        fileInfo.setVisibility(View.VISIBLE);
    					fileInfo.setText(Formatter.formatFileSize(getContext(), attachment.size));
                        setTag(R.id.received_image, bitmap);
                    } else {
                        // When the id is skipped, only the downloading indicator is shown and no
                        // request is made.
                        if (AttachmentUtils.isSkippedId(attachment.attachmentId)) {
                        	 downloadingThumbnail.setVisibility(View.VISIBLE);
                        } else if (CommonUtils.isNetworkAvailable(context) &&
                                ! MucComposeMessageActivity.isPending(message.getMsgId()) &&
                                        !CommonUtils.isSdCardFull()) {
                        	 
                            // Downloads are started only with a network, free SD space and no
                            // pending mark for this message. markPending keeps later binds of the
                            // same message from starting a second download.
                            AttachmentUtils.downloadThumbnail(getContext(), 150, attachment,
                                    thumbnailPath, downloadCallback);
                            downloadingThumbnail.setVisibility(View.VISIBLE);
                            MucComposeMessageActivity.markPending(message.getMsgId());
                        }
                        fileInfo.setVisibility(View.VISIBLE);
     					fileInfo.setText(Formatter.formatFileSize(getContext(), attachment.size));
                    }
                }
            } catch (OutOfMemoryError e) {
            }
        }
        // Runs even when the branches above were skipped. It returns early on its own when there
        // is no thumbnail.
        updateDownloadProgress(message, attachment);
	}
	
	/**
	 * Renders an outbound image inside the first child of the bubble area. It then updates the
	 * upload label and measures the row.
	 */
	private void showSentImage(final MucMessage message) {
		int picWidthGif = context.getResources().getDimensionPixelSize(R.dimen.gif_pic_width);
		int picHeightGif = context.getResources().getDimensionPixelSize(R.dimen.gif_pic_height);
        ViewGroup bubbleArea = (ViewGroup) this.bubbleArea.getChildAt(0);
        bubbleArea.setVisibility(View.VISIBLE);
        Attachment attachment = message.getAttachment();
        ImageView sent_image = (ImageView) bubbleArea.findViewById(R.id.sent_image);
        ImageView uploadingView = (ImageView) bubbleArea.findViewById(R.id.sent_image_uploading);
        ImageView sent_gif_play_btn = (ImageView) bubbleArea.findViewById(R.id.sent_gif_play_btn);
        sent_image.setImageResource(R.drawable.dialogue_richmedia_icon_photo_150);
        if (attachment != null) {
            try {
                RefBitmap bitmap = null;
                ViewGroup.LayoutParams sentViewLayout = sent_image.getLayoutParams();
                ViewGroup.LayoutParams uploadLayout = uploadingView.getLayoutParams();
				// A non-empty body is the condition for loading the local file named by
				// attachment.title, at a size bounded by 480×480. GIFs get the fixed GIF size and
				// the play button. Other images are sized with fitBitmapLayout.
				if (!TextUtils.isEmpty(message.getBody())) {
					boolean isGif = MediaTypes.getMediaType(attachment.url) == 17;
					bitmap = XMBitmapFactory.getInstance().loadBitmapSizedBlurred(attachment.title,
							true, 480, 480);
					if (bitmap != null) {
						if(isGif ){
							sentViewLayout.width = picWidthGif;
							sentViewLayout.height = picHeightGif;
							sent_image.setScaleType(ImageView.ScaleType.FIT_XY);
							sent_gif_play_btn.setVisibility(View.VISIBLE);
						} else {
							fitBitmapLayout(sentViewLayout, bitmap.bitmap);
							sent_gif_play_btn.setVisibility(View.GONE);
						}
						sent_image.setImageBitmap(bitmap.bitmap);
						bitmap.acquire();
						uploadingView.setVisibility(View.INVISIBLE);
						setTag(R.id.received_image, bitmap);
					}
				} else {
					// With no body, the uploading overlay is sized to match the image view and
					// shown.
					uploadLayout.width = sentViewLayout.width;
					uploadLayout.height = sentViewLayout.height;
					uploadingView.setVisibility(View.VISIBLE);
				}
				// While a transfer is in progress for this attachment id, the overlay is shown
				// again at the image's size, even if the bitmap branch hid it.
				if (AttachmentUtils.isDownloading(attachment.attachmentId)) {
				    uploadLayout.width = sentViewLayout.width;
                    uploadLayout.height = sentViewLayout.height;
                    uploadingView.setVisibility(View.VISIBLE);
				}
				TextView descText = (TextView) bubbleArea.findViewById(R.id.desc_txt);
				// The body is shown as a caption only in special groups.
				if (adapter.isSpecialGroup() && !TextUtils.isEmpty(message.getBody())) {
					descText.setVisibility(View.VISIBLE);
					descText.setText(message.getBody());
				} else {
					descText.setVisibility(View.GONE);
				}
			} catch (OutOfMemoryError e) {
				MyLog.log(e);
			}
		}
		updateUploadProgress(message, attachment, 2, bubbleArea);
		// Measures the row with unspecified specs so the layout parameters changed above take
		// effect in its measured size.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
	
	/**
	 * Renders a remind message. It reads the remind record from the provider by remind id and
	 * fills the time, the repeat days, and either the text or the audio. It then sets the accept
	 * and cancel buttons from whether the remind repeats, whether it was accepted and whether it
	 * has passed.
	 */
	private void showRemindMessage(MucMessage message) {
		View subView = bubbleArea.getChildAt(0);
		subView.setBackgroundResource(message.isInbound() ?
				R.drawable.sms_msg_receive_bg : R.drawable.sms_remind_msg_sent_bg);
		TextView remindTime = (TextView) findViewById(R.id.bubble_remind_time);

		Uri remindUri = ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI, message.getRemindId());
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(remindUri, WifiMessage$Remind.PROJECTION, null, null, null);
		// When no values come back, everything below is skipped and the row keeps only the
		// background. The cursor is still closed at the end.
		ContentValues remindValues = WifiMessage$Remind.valuesFromCursor(cursor);
		
		if (remindValues != null) {
			WifiMessage$Remind.DaysOfWeek daysOfWeek = new WifiMessage$Remind.DaysOfWeek(remindValues.getAsInteger("repeat_mode"));
			TextView stitle = (TextView) findViewById(R.id.bubble_remind_status);
			remindTime.setText(RemindSetTimeActivity.formatRemindTime(
					remindValues.getAsLong("remind_time"),
					daysOfWeek, context));

			TextView remindText = (TextView) findViewById(R.id.bubble_remind_text);
			LinearLayout bubble_remind_repeat_ll = (LinearLayout) findViewById(R.id.bubble_remind_repeat_ll);
			ImageView bubble_remind_repeat_bottom_line_iv = (ImageView) findViewById(R.id.bubble_remind_repeat_bottom_line_iv);

			if (daysOfWeek.isRepeating()) {
				bubble_remind_repeat_ll.setVisibility(View.VISIBLE);
				TextView bubble_remind_repeat_tv = (TextView) findViewById(R.id.bubble_remind_repeat_tv);
				bubble_remind_repeat_tv.setText(daysOfWeek.describe(context));
				bubble_remind_repeat_bottom_line_iv.setVisibility(View.VISIBLE);
			} else {
				bubble_remind_repeat_ll.setVisibility(View.GONE);
				bubble_remind_repeat_bottom_line_iv.setVisibility(View.GONE);
			}

			// Type 18 shows the remind text. Other remind types load the audio attachment by the
			// stored attachment id and wire up the play control.
			if (message.getMessageType() == 18) {
				remindText.setVisibility(View.VISIBLE);
				SmileyParser.setSmileyText(remindText, remindValues.getAsString("remind_text"));
			} else {
				remindText.setVisibility(View.GONE);
				Attachment attachment = WifiMessage$Sms.getAttachmentById(remindValues.getAsLong("attachment_id"), context);
				((FrameLayout) findViewById(R.id.bubble_remind_audio)).setVisibility(View.VISIBLE);
				TextView sound_length = (TextView) findViewById(R.id.bubble_audio_len);
				if (attachment != null && attachment.height != 0) {
					// The attachment height is printed as a count followed by a quote mark. For
					// example, 12 shows as 12". A zero height shows "...".
					sound_length.setText(String.format("%d\"", attachment.height));
				} else {
					sound_length.setText("...");
				}
				
				SoundPlayLayout play = (SoundPlayLayout) findViewById(R.id.play);
	            play.updateState(new AudioPlayEvent(3), SoundPlayLayout.STATE_PLAYING);
	            bindSoundLayout(play, attachment);
	            play.setOnClickListener(new SoundPlayClickListener(this, message, play, attachment));
			}
			
			final TextView acceptRemind = (TextView) findViewById(R.id.bubble_accept_remind_btn);
			// Both buttons carry the remind values as their tag. Their click listeners get the
			// button and the remind URI.
			acceptRemind.setTag(remindValues);
			acceptRemind.setOnClickListener(new RemindAcceptClickListener(this, acceptRemind, remindUri));
			final TextView cancelRemind = (TextView) findViewById(R.id.bubble_not_remind_btn);
			cancelRemind.setTag(remindValues);
			cancelRemind.setOnClickListener(new RemindCancelClickListener(this, cancelRemind, remindUri));
			// initialize viewState
			if (daysOfWeek.isRepeating() == true) {
			    long isAccepted = remindValues.getAsLong("is_accepted");
			    if (isAccepted == 1L) {
			        acceptRemind.setVisibility(View.VISIBLE);
			        cancelRemind.setVisibility(View.GONE);
			        stitle.setVisibility(View.VISIBLE);
			        stitle.setText(R.string.remind_status_is_cancel);
			    } else {
			        acceptRemind.setVisibility(View.GONE);
			        cancelRemind.setVisibility(View.VISIBLE);
			        stitle.setVisibility(View.GONE);
			    }
			} else {
			    long remindTimeInSecond = remindValues.getAsLong("remind_time");
			    // Non-repeating reminds follow the same accepted or not accepted split while
			    // remind_time is later than the current millisecond clock. Once it is not later,
			    // both buttons are hidden and the out-of-date status is shown.
			    if (remindTimeInSecond > (System.currentTimeMillis())) {
			        long isAccepted = remindValues.getAsLong("is_accepted");
			         if (isAccepted == 1L) {
	                     acceptRemind.setVisibility(View.VISIBLE);
	                     cancelRemind.setVisibility(View.GONE);
	                     stitle.setVisibility(View.VISIBLE);
	                     stitle.setText(R.string.remind_status_is_cancel);
	                } else {
	                    acceptRemind.setVisibility(View.GONE);
	                    cancelRemind.setVisibility(View.VISIBLE);
	                    stitle.setVisibility(View.GONE);
	                }
			    } else {
			        acceptRemind.setVisibility(View.GONE);
			        cancelRemind.setVisibility(View.GONE);
			        stitle.setVisibility(View.VISIBLE);
			        stitle.setText(R.string.remind_status_is_out_of_date);
			    }
			}
		}
		
		// Closed after all reads from remindValues, on both the found and not-found paths.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Shows the audio length. The attachment is looked up by the message id, not taken from the
	 * message. Inbound rows show a loading view while a transfer runs, and the unread icon
	 * otherwise. Outbound rows show only the length.
	 */
	private void showAudioDuration(MucMessage message) {
		Attachment attachment =  AttachmentUtils.getAttachmentByResId(message.getMsgId(), context);
		if (attachment != null) {
			if (message.isInbound()) {
				if (AttachmentUtils.isDownloading(attachment.thumbnail)) {
					audioLoading.setVisibility(View.VISIBLE);
					audioLenDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					audioLoading.setVisibility(View.GONE);
					audioLenDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unread, 0, 0, 0);
				}
				// For example, a height of 12 displays as 12". A zero height displays "..." until
				// the length is known.
				audioLenDesc.setText(attachment.height != 0 ? String.format("%d\"", attachment.height) : "...");
				audioLenDesc.setVisibility(View.VISIBLE);
			} else {
				sendAudioTime.setVisibility(View.VISIBLE);
				sendAudioTime.setText(attachment.height != 0 ? String.format("%d\"", attachment.height) : "...");
			}
		}
	}

	/**
	 * Resets the play control first so a recycled row starts idle. Background, duration and
	 * binding are applied only when the message has an attachment.
	 */
	private void showAudioMessage(MucMessage message) {
		Attachment attachment = message.getAttachment();
        SoundPlayLayout play = (SoundPlayLayout) findViewById(R.id.play);
        play.setVisibility(View.VISIBLE);
        
        resetSoundLayout(play);
        // all resets done, now we set it to the state we want.
        if (attachment != null) {
            setBubbleBackground(message.isInbound(), R.id.bubble_area_audio);
            showAudioDuration(message);
            bindSoundLayout(play, attachment);
        }
	}
	
	/**
	 * Renders a location: the address from the body, and a map image. The map comes from the local
	 * file when known. Otherwise a map download is started under the same network, SD-space and
	 * pending checks as image thumbnails.
	 */
	private void showLocationMessage(MucMessage message) {
		int picWidth = context.getResources().getDimensionPixelSize(R.dimen.map_width);
		int picHeight = context.getResources().getDimensionPixelSize(R.dimen.map_height);
		float angle = context.getResources().getDimensionPixelSize(R.dimen.pic_angle);
		
		int downloadingMapId = message.isInbound() ? R.id.receive_downloading_map : R.id.send_downloading_map;
        int addressId = message.isInbound() ? R.id.receive_address : R.id.send_address;
        int mapImageId = message.isInbound() ? R.id.receive_map_imageview : R.id.send_map_imageview;

        ((TextView) findViewById(addressId)).setText(message.getBody());
        mapDownloadingView = findViewById(downloadingMapId);
        mapDownloadingView.setVisibility(View.GONE);

        ImageView mapImageView = (ImageView) findViewById(mapImageId);
        mapImageView.setImageResource(R.drawable.map_default_pic);
        Attachment attachment = message.getAttachment();
        if (!CommonUtils.isSdCardUnmounted() && attachment != null) {
            try { 
                if (! TextUtils.isEmpty(attachment.title)) { // local file known
                    Bitmap bitmap = BitmapFactory.decodeFile(attachment.title);
                    if (bitmap != null) {
                    	 mapImageView.setImageBitmap(bitmap);
                    }
                } else if (AttachmentUtils.isSkippedId(attachment.attachmentId)) {
                	mapDownloadingView.setVisibility(View.VISIBLE);
                } else if (CommonUtils.isNetworkAvailable(context) && 
                		!MucComposeMessageActivity.isPending(message.getMsgId()) && 
                		!CommonUtils.isSdCardFull()) {
                		mapDownloadingView.setVisibility(View.VISIBLE);
						// Must be called before getLat2 and getLng2 are read for the map request.
						attachment.parseLocation();
						AttachmentDownloadMapTask task = new AttachmentDownloadMapTask(
								getContext(), attachment, downloadCallback, attachment.getLat2(),
								attachment.getLng2());
						task.execute();
						// Marks the message pending so rebinding while the task runs does not
						// start it again.
						MucComposeMessageActivity.markPending(message.getMsgId());
				}
            } catch (OutOfMemoryError e) {
                MyLog.log(e);
            }
        }  
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Renders a system notice in its own text view. setMessageText also reassigns the
	 * messageTextView field it writes to.
	 */
	private void showSystemText(MucMessage message) {
		messageTextView = (TextView) findViewById(R.id.sys_text_view);
		messageTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		if (! TextUtils.isEmpty(message.getBody())) {
		    setMessageText(message, message.getBody());
		}
	}

	/**
	 * Renders a call record from a body of three semicolon-separated fields: outgoing flag,
	 * answered flag and an integer duration. For example, "true;true;65" gives the outgoing icon
	 * and the formatted 65. A body with fewer fields throws out of this method.
	 */
	private void showCallInfo(MucMessage message) {
		TextView callInfo = (TextView) findViewById(R.id.callInfo);
		TextView callTimeInfo = (TextView) findViewById(R.id.callTimeInfo);
		String desc = message.getBody();
		String[] array = desc.split(";");
		Boolean isCallOut = Boolean.parseBoolean(array[0]);
		Boolean isAnswered = Boolean.parseBoolean(array[1]);
		int duration = Integer.parseInt(array[2]);
		if(isCallOut){
			callInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_callout_answer, 0, 0, 0);
			callInfo.setText(R.string.phone_callout);
			if(isAnswered){
				callTimeInfo.setText(DateTimeUtils.formatDuration(duration, context));
			}else{
				callTimeInfo.setText(R.string.phone_callout_unanswer);
			}
		}else{
			if(isAnswered){
				callInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_callin_answer, 0, 0, 0);
				callInfo.setText(R.string.phone_callin);
				callTimeInfo.setText(DateTimeUtils.formatDuration(duration, context));
			}else{
				callInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_callin_no_answer, 0, 0, 0);
				callInfo.setText(R.string.phone_callin_unanswer);
				// For unanswered incoming calls, the value passed to the string is (duration + 3)
				// / 3 in integer math. For example, a duration of 7 gives 3 and a duration of 0
				// gives 1.
				callTimeInfo.setText(context.getString(R.string.phone_call_ring_number, (duration+1*3)/3));
			}
		}
		
	}
	
	/**
	 * Renders a plain text bubble with HideReturnsTransformationMethod, so line breaks are not
	 * drawn. The background is set even when the body is empty.
	 */
	private void showTextMessage(MucMessage message) {
		messageTextView = (TextView) findViewById(R.id.text_view);
		messageTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		if (!TextUtils.isEmpty(message.getBody())) {
		    setMessageText(message, message.getBody());
		}
		setBubbleBackground(message.isInbound(), R.id.bubble_area_text);
	}
	
    /**
     * After RESEND_DELAY_MS it shows the resend button and hides the left padding. Before that it
     * posts a refresh for the time left. For example, a message sent 5 s ago gets a refresh posted
     * 10 s later, and that refresh binds the row again.
     */
    private void showResendButton(MucMessage message) {
        long interval = System.currentTimeMillis() - message.getSendTime();
        if (System.currentTimeMillis() - message.getSendTime() > RESEND_DELAY_MS) {
            leftPadding.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            resendButton.setOnClickListener(new MessageClickListener(this, message));
        } else {
            if (!adapter.isGroupMember()) {
                msgStatus.setImageResource(R.drawable.sms_unsent);
            }
            msgStatus.postDelayed(new NotifyDataSetChangedRunnable(this), RESEND_DELAY_MS - interval);
        }
    }	
	
	/**
	 * Handles a tap by message type. An image without a local file is downloaded, after SD card
	 * checks, unless it is already in the progress map. A local image opens in the handwriting
	 * screen for type 12 or in the image viewer otherwise. Audio is handed to the adapter's
	 * player. A location is shared.
	 */
	public void onMessageClick(MucMessage message) {
		if (message != null && MediaTypeChecker.isImageType(message.getMessageType())) {
    		Attachment attachment = message.getAttachment();
    		if (attachment == null) {
    			MyLog.log("no attachment for the image message");
    		} else if (TextUtils.isEmpty(attachment.title)) {
    			if (!AttachmentManagerUtils.containsName(attachment.thumbnail)) {
                    if (CommonUtils.isSdCardUnavailable()) {
                        Toast.makeText(context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
                    } else if (CommonUtils.isSdCardUnmounted()) {
                        Toast.makeText(context, R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
                    } else if (CommonUtils.isSdCardFull()) {
                        Toast.makeText(context, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
                    } else {
                        AttachmentUtils.downloadAttachment(getContext(), attachment,
                        		2);
                    }
    			}
    		} else {
    			 if (CommonUtils.isSdCardUnmounted()) {
                     Toast.makeText(context, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
    			 } else {
					 if (message.getMessageType() == 12) {
						 Intent intent =
							 new Intent(getContext(), HandWriteActivity.class);
						 intent.putExtra("ext_img_path", attachment.title);
						 ((Activity)getContext()).startActivityForResult(intent,
								 3); 
					 } else {
						openImageAttachment(attachment);
					 }

                 }
    		} 
	    } else if (message != null && MediaTypeChecker.isAudioType(message.getMessageType())) {
	    	Attachment attachment = message.getAttachment();
		    // Only the play control inside the current bubble content is used. Nothing happens if
		    // that layout has none.
		    ViewGroup bubbleArea = (ViewGroup) this.bubbleArea.getChildAt(0);
		    SoundPlayLayout play = (SoundPlayLayout) bubbleArea.findViewById(R.id.play);
            if (play != null) {
                if (message.isInbound()) {
                    play.setAttachment(attachment);
                    play.refreshState(SoundPlayLayout.STATE_PLAYING);
					long msgId = message.getMsgId();
					String addr = message.getFromId();
					// Inbound playback passes the sender id and true. Outbound playback passes
					// null and false.
					play.operateOnAttachment(msgId, adapter.getAudioPlayer(),
							addr, true);
                } else {
                	play.setAttachment(attachment);
                    play.refreshState(SoundPlayLayout.STATE_PLAYING);
                    play.operateOnAttachment(message.getMsgId(), adapter.getAudioPlayer(), null, false);
                    
                }
            }
        } else if (message != null && 6 == message.getMessageType()) {
              // The shared label is the sender's nickname for inbound messages and the owner's
              // nickname for outbound ones.
              final String token;
              if (message.isInbound()) {
                  token = message.getSenderNick();
              } else {
                  token = XiaoMiJID.getInstance(context).getNickname();
              }
              Attachment attachment = message.getAttachment();
              // A location message without an attachment has nothing to share.
              if (attachment == null) {
                  MyLog.log("no attachment for the location message");
                  return;
              }
              attachment.parseLocation();
              // Longitude is passed before latitude here, the reverse of the map download call.
              CommonUtils.shareAttachment((Activity)context, attachment.getLng2(),attachment.getLat2(),
                      token, message.getBody());
          }
	}
	
	/**
	 * Takes effect the next time bindMessage runs updateCheckBox.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	/**
	 * Types 13 and 14 fill the width. Inbound types 15, 21 and 22 are centered. Other inbound
	 * messages are on the left and outbound messages on the right.
	 */
	public void updateGravity(MucMessage message) {
		if (13 == message.getMessageType()
				|| 14 == message.getMessageType()) {
			messageContent.setGravity(Gravity.FILL);
		} else if (message.isInbound()) {
			if (message.getMessageType() == 15
					|| 21 == message.getMessageType()
					|| 22 == message.getMessageType()) {
				messageContent.setGravity(Gravity.CENTER);
			} else {
				messageContent.setGravity(Gravity.LEFT);
			}
		} else {
			messageContent.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * Sets the status area around the bubble. Inbound messages and types 13 and 14 hide the left
	 * padding. Outbound messages show the status icon, and possibly the resend flow, only for
	 * group members.
	 */
	void updateStatusViews(MucMessage message) {
		// Clears any background a previous bind left on the content container.
		messageContent.setBackgroundResource(0);
		if (13 == message.getMessageType()
				|| 14 == message.getMessageType()) {
			leftPadding.setVisibility(View.GONE);
		} else if (message.isInbound()) {
			leftPadding.setVisibility(View.GONE);
			msgStatus.setVisibility(View.GONE);
		} else {
			leftPadding.setVisibility(View.VISIBLE);
			if (adapter.isGroupMember()) {
				msgStatus.setVisibility(View.VISIBLE);
				// For group members, the left padding stays only for audio messages.
				leftPadding.setVisibility(MediaTypeChecker.isAudioType(message.getMessageType()) 
				        ? View.VISIBLE : View.GONE);
				// Outbound status 1 is the status that goes through showResendButton.
				if (1 == message.getOutboundStatus()) {
				    showResendButton(message);
				}
			}
		}
	}

	/**
	 * Looks up every shared child view once after inflation. bindMessage and all show methods
	 * depend on these fields, so this must run before the first bind.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	      timeStamp = (TextView) findViewById(R.id.time_stamp);
	        messageContent = (LinearLayout) findViewById(R.id.message_content);
	        leftPadding = findViewById(R.id.left_padding);
	        
	        senderAvatar = (SmartImageView) findViewById(R.id.sender_avatar);
	        myAvatar = (SmartImageView) findViewById(R.id.my_avatar);
	        senderAvatarArea = findViewById(R.id.sender_avatar_area);
	        myAvatarArea = findViewById(R.id.my_avatar_area);
	        senderName = (TextView) findViewById(R.id.sender_name);
	        deleteCheckBox = (CheckBox) findViewById(R.id.deleteCheckBox);
	        audioLenDesc = (TextView) findViewById(R.id.audio_len_desc);
	        audioLoading = findViewById(R.id.audio_loading);

	        bubbleArea = (ViewGroup) findViewById(R.id.bubble_area);

	        msgStatus = (ImageView) findViewById(R.id.msg_status);
	        resendButton = (TextView) findViewById(R.id.resend_btn);
	        msgStatusSimFail = findViewById(R.id.msg_status_sim_fail);
	        sendAudioTime = (TextView) findViewById(R.id.send_audio_time);
	}
}
