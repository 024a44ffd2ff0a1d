/*
 * Renders one row of a conversation thread as a kaichang audio clip, a plain text frame, or a
 * message bubble, and handles taps on that row. onFinishInflate caches the child views that every
 * other method uses. bindMessage is the entry point: it hides everything, picks one of those
 * layouts from the item's flags and msgType, then fills in status, gravity, timestamp and the
 * delete checkbox. Bubble contents are inflated into bubbleArea as its only child, which
 * onItemClick later reads back to reach the play control. The adapter passed to bindMessage is
 * kept in host and supplies checked ids, the voice player and the activity for dialogs.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ui.ScaleableAudioPlayLayout;
import com.xiaomi.channel_mface.R;

import java.io.File;

/**
 * List row view; every bind method assumes onFinishInflate has already filled the view fields, so
 * instances must come from layout inflation.
 */
public class PPLComposeListItemLL extends LinearLayout {
	View leftPadding;
	private TransferListener listener;
	TextView resendButton;
	private TextView sendAudioTime;
	private ViewGroup bubbleArea;
	private LinearLayout audioLayout;
	private ScaleableAudioPlayLayout audioPlayLayout;
	private FrameLayout textFrame;
	private TextView wenanText;
	private boolean editMode;
	PPLComposeAdapter host;
	/**
	 * Age in ms after which a row that bindStatus sends to bindResendTimer shows the resend button
	 * instead of waiting.
	 */
	public static final int RESEND_TIMEOUT_MS = 45000;
	private LinearLayout messageContent;
	private TextView timeStamp;
	/**
	 * Flags for formatTime's absolute form, which shows time, date and year.
	 */
	public static final int DATE_FORMAT_FLAGS = DateUtils.FORMAT_SHOW_TIME
			| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
	private TextView sysTextView;
	Context context;
	Dialog exchangeDialog;
	private TextView audioLenDesc;
	View audioLoading;
	Handler uiHandler;

	public PPLComposeListItemLL(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Blocking descendant focus keeps focus on the row itself rather than on its child views; the
	 * one-argument constructor does not set this.
	 */
	public PPLComposeListItemLL(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Replaces whatever bubble was bound before, so bubbleArea always holds exactly one child at
	 * index 0, the child that onItemClick and the final line here read.
	 */
	private void inflateBubble(int inflaterID) {
		bubbleArea.removeAllViews();
		View view = LayoutInflater.from(context).inflate(inflaterID, null, false);
		if (view.getParent() != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
		bubbleArea.addView(view);
		((ViewGroup) bubbleArea.getChildAt(0)).setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the play control to its default state and removes its own click handling, so taps
	 * reach the row and are handled in onItemClick.
	 */
	private void setupPlayLayout(SoundPlayLayout play) {
		play.setIcons(R.drawable.all_phonetics_play_01, R.drawable.all_phonetics_stop);
		play.updateState(new AudioPlayEvent(3), SoundPlayLayout.DEFAULT_STATE);
		play.setOnClickListener(null);
		play.setClickable(false);
	}

	private void bindAttachment(SoundPlayLayout play, Attachment att) {
		play.setAttachment(att);
		play.refreshState(SoundPlayLayout.DEFAULT_STATE);
	}

	private void bindText(ComposeItemData item, String template) {
		SmileyParser.setSmileyText(sysTextView, template, true);
		Linkify.addLinks(sysTextView, Linkify.ALL);
		sysTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Writes outbound_status 4 to the message row whose _id is itemid, and only logs a warning
	 * when the update changes anything other than exactly one row.
	 */
	private void markSmsFailed(final String itemid, Context context) {
		ContentValues values = new ContentValues();
		values.put("outbound_status", 4);
		StringBuilder sb = new StringBuilder();
		sb.append("_id").append("=").append(itemid);
		String whereClause = sb.toString();

		int update = context.getContentResolver().update(WifiMessage$Sms.CONTENT_URI,
				values, whereClause, null);
		if (update != 1)
			MyLog.warn(String
					.format("PPLComposeListItemLL.unexpected result count (%d) when update the Sms outbound status",
							update));
	}

	/**
	 * Keeps the bubble's padding sizes but moves the larger horizontal padding to the side the
	 * bubble's tail is on. For example, with left 10 and right 20, a received bubble gets left 20
	 * and right 10, and a sent one gets left 10 and right 20. Top padding is set equal to bottom.
	 */
	private void setBubbleBackground(boolean isReceive, int resID) {
		ViewGroup targetBubble = (ViewGroup) findViewById(resID);
		int padBottom = targetBubble.getPaddingBottom();
		int padLeft = targetBubble.getPaddingLeft();
		int padRight = targetBubble.getPaddingRight();
		if (isReceive) {
			targetBubble.setBackgroundResource(R.drawable.ppl_msg_receive_bg);
			targetBubble.setPadding(Math.max(padLeft, padRight), padBottom,
					Math.min(padLeft, padRight), padBottom);
		} else {
			targetBubble.setBackgroundResource(R.drawable.ppl_msg_sent_bg);
			targetBubble.setPadding(Math.min(padLeft, padRight), padBottom,
					Math.max(padLeft, padRight), padBottom);
		}
	}

	/**
	 * Creates the download callback once per view; later rebinds of a recycled row reuse it.
	 */
	private void ensureListener() {
		if (listener == null) {
			listener = new ListItemDownloadCallback(this);
		}
	}

	/**
	 * Every bind starts from this all-hidden state, so a recycled row never keeps views from the
	 * item it showed before.
	 */
	private void hideAllViews() {
		messageContent.setVisibility(View.GONE);
		audioLayout.setVisibility(View.GONE);
		textFrame.setVisibility(View.GONE);
		audioLoading.setVisibility(View.GONE);
		audioLenDesc.setVisibility(View.GONE);
		sendAudioTime.setVisibility(View.GONE);
		resendButton.setVisibility(View.GONE);
	}

	/**
	 * The checkbox shows only in edit mode. While the host reports needsRefresh, the box shows the
	 * opposite of membership in the checked ids: an id in the set appears unchecked and the rest
	 * appear checked.
	 */
	private void updateCheckBox(ComposeItemData item) {
		deleteCheckBox.setVisibility(editMode ? VISIBLE : GONE);
		if (editMode) {
			boolean checked = host.getCheckedIds().contains(item.messageId);
			deleteCheckBox.setChecked(host.needsRefresh() ? !checked : checked);
		}
	}

	private void bindAcceptButton(ComposeItemData item) {
		TextView acceptBtn = (TextView) findViewById(R.id.ppl_accept);
		acceptBtn.setOnClickListener(new ExchangeClickListener(this, acceptBtn, item));
	}

	/**
	 * The dialog is built once and then reused. The OK listener is replaced on every call so that
	 * it opens the name card for the current item, and show is skipped if the dialog is already
	 * visible.
	 */
	private void showExchangeSuccessDialog(ComposeItemData item) {
		if (exchangeDialog == null) {
			View dialogLayout = host.getActivity().getLayoutInflater().inflate(R.layout.ppl_exchange_success_dialog, null);
			exchangeDialog = new Dialog(host.getActivity(), R.style.Theme_EmptyDialog);
			exchangeDialog.setContentView(dialogLayout);
			dialogLayout.findViewById(R.id.ppl_exchange_success_dialog_cancel).setOnClickListener(new PopupDismissListener(this));
		}
		exchangeDialog.findViewById(R.id.ppl_exchange_success_dialog_ok).setOnClickListener(new NameCardClickListener(this, item));
		if (!exchangeDialog.isShowing()) {
			exchangeDialog.show();
		}
	}

	/**
	 * Content that starts with "0" loses its first four characters before display. For example,
	 * "003#hi" is shown as "hi".
	 */
	private void bindSystemText(ComposeItemData item) {
		LinearLayout systemText = (LinearLayout) findViewById(R.id.bubble_area_system_text);
		systemText.setVisibility(View.VISIBLE);
		String template;
		if (item.content.startsWith("0")) {
			template = item.content.substring(4);
		} else {
			template = item.content;
		}
		sysTextView = (TextView) findViewById(R.id.sys_text_view);
		sysTextView.setGravity(Gravity.CENTER);
		sysTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		sysTextView.setText(template);
		// Smiley parsing and link detection run only for non-empty text; empty text is just set
		// as-is.
		if (!TextUtils.isEmpty(template)) {
			bindText(item, template);
		}
	}

	/**
	 * If more than RESEND_TIMEOUT_MS has passed since createdTime, the resend button replaces the
	 * left padding. Otherwise a refresh is posted for the remaining time. For example, an item
	 * created 10,000 ms ago gets a refresh after 35,000 ms.
	 */
	private void bindResendTimer(ComposeItemData item) {
		long passTime = System.currentTimeMillis() - item.createdTime;
		long failedTime = System.currentTimeMillis() - item.createdTime;
		boolean failed = failedTime > RESEND_TIMEOUT_MS;
		if (failed) {
			this.leftPadding.setVisibility(View.GONE);
			resendButton.setVisibility(View.VISIBLE);
			resendButton.setOnClickListener(new ItemActionClickListener(this, item));
		} else {
			leftPadding.postDelayed(new RefreshRunnable(this) , RESEND_TIMEOUT_MS - passTime);
		}
	}

	/**
	 * Sets the kaichang audio player to full width before binding the attachment found by
	 * messageId.
	 */
	private void bindAudioBubble(ComposeItemData item) {
		Attachment att = AttachmentUtils.getAttachmentByResId(item.messageId, context);
		ViewGroup.LayoutParams layoutParams = this.audioPlayLayout.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.audioPlayLayout.setIcons(R.drawable.all_phonetics_play_01, R.drawable.all_phonetics_stop);
		audioPlayLayout.bindToLayout(layoutParams, att);
	}

	/**
	 * Direction "1" is passed to the bubble-background step as the received side. The play control
	 * is reset before the null check, so it stays in its default state even when no attachment
	 * exists.
	 */
	private void bindAudioMessage(ComposeItemData item) {
		Attachment attachment = AttachmentUtils.getAttachmentByResId(item.messageId, context);
		boolean receive = item.direction.equals("1");
		SoundPlayLayout play = (SoundPlayLayout) findViewById(R.id.play);
		play.setVisibility(View.VISIBLE);
		setupPlayLayout(play);
		if (attachment == null) {
			MyLog.d("pplComposeListLL bindAudioMessage...att == null");
			return;
		}
		setBubbleBackground(receive, R.id.bubble_area_audio);
		bindAudioDuration(item);
		bindAttachment(play, attachment);
	}

	/**
	 * Relies on the caller having already found a non-null attachment for messageId. Incoming
	 * items show a loading view while the attachment's thumbnail path is downloading. Incoming
	 * items write into audioLenDesc and other items write into sendAudioTime. Both show the
	 * attachment's height followed by a double quote, for example 7 gives 7", and show "..." when
	 * height is 0.
	 */
	private void bindAudioDuration(ComposeItemData item) {
		Attachment att = AttachmentUtils.getAttachmentByResId(item.messageId, context);
		boolean isIncoming = item.direction.equals("1") ? true : false;
		if (isIncoming) {
			if (AttachmentUtils.isDownloading(att.thumbnail)) {
				this.audioLoading.setVisibility(View.VISIBLE);
				this.audioLenDesc.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, 0, 0);
			}else {
				this.audioLoading.setVisibility(View.GONE);
			}
			this.audioLenDesc.setText(att.height == 0 ? "..."
					: String.format("%d\"", att.height));
			this.audioLenDesc.setVisibility(View.VISIBLE);
		} else {
			this.sendAudioTime.setVisibility(View.VISIBLE);
			this.sendAudioTime.setText(att.height == 0 ? "..."
					: String.format("%d\"", att.height));
		}
	}

	public void stopAudio() {
		if(this.audioPlayLayout != null) {
			this.audioPlayLayout.stop();
		}      
	}
	
	public void setHandler(Handler handler) {
		this.uiHandler = handler;
	}

	/**
	 * msgType 25 content with the "001$" prefix is shown as plain text in textFrame and skips the
	 * bubble, status and gravity steps. Other items get a bubble chosen by msgType. For "003#"
	 * system text in state 0, the row is updated in the provider before the dialog opens.
	 */
	public void bindMessage(PPLComposeAdapter host, ComposeItemData item) {
		this.host = host;
		setLongClickable(false);
		ensureListener();
		hideAllViews();
		if (item.isKaichangAudio) {
			this.audioLayout.setVisibility(View.VISIBLE);
			bindAudioBubble(item);
		} else {
			if (item.msgType == 25	&& item.content.startsWith("001$")) {
				this.textFrame.setVisibility(View.VISIBLE);
				this.wenanText.setText(item.content.substring(4));
			} else {
				this.messageContent.setVisibility(View.VISIBLE);
				switch (item.msgType) {
				case 23:
					inflateBubble(R.layout.bubble_area_audio);
					bindAudioMessage(item);
					break;
				case 25:
					inflateBubble(R.layout.bubble_area_ppl_system_text);
					bindSystemText(item);
					if(item.content != null && item.content.startsWith("003#")){
						if(item.state == 0){
							markSmsFailed(String.valueOf(item.messageId), context);
							showExchangeSuccessDialog(item);
						}
					}
					break;
				case 26:
					inflateBubble(R.layout.ppl_request_exchange_dialog);
					bindAcceptButton(item);
					break;
				}
				bindStatus(item);
				bindGravity(item);
			}
		}
		timeStamp.setVisibility(item.showTimestamp ? View.VISIBLE : View.GONE);
		timeStamp.setText(formatTime(item));
		updateCheckBox(item);
	}

	/**
	 * Only direction "0" with state 1 goes to the resend timer. Directions "1" and "2" just hide
	 * the left padding.
	 */
	public void bindStatus(ComposeItemData item) {
		if (item.direction.equals("1")	|| item.direction.equals("2")) {
			leftPadding.setVisibility(View.GONE);
			leftPadding.setVisibility(View.GONE);
		} else if (item.direction.equals("0")) {
			leftPadding.setVisibility(View.VISIBLE);
			switch (item.state) {
			case 1:
				bindResendTimer(item);
			}
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	/**
	 * Direction "1" aligns the bubble left and "0" aligns it right; any other value centres it.
	 */
	public void bindGravity(ComposeItemData item) {
		if (item.direction.equals("1")) {
			messageContent.setGravity(Gravity.LEFT);
		} else if (item.direction.equals("0")) {
			messageContent.setGravity(Gravity.RIGHT);
		} else {
			messageContent.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	/**
	 * Creation times less than an hour in the past get a relative string, and anything else,
	 * including future times, uses DATE_FORMAT_FLAGS. Under 30,000 ms gives the seconds string.
	 * Otherwise minutes are passTime/60000 + 0.5 rounded: 30,000 ms gives 1, 90,000 ms gives 2,
	 * and 3,599,999 ms gives 60.
	 */
	public String formatTime(ComposeItemData item) {
		String retval = DateUtils.formatDateTime(context, item.createdTime, DATE_FORMAT_FLAGS);
		long passTime = System.currentTimeMillis() - item.createdTime;
		if ((passTime > 0) && (passTime < 3600000)) {
			if (passTime < 30000) {
				retval = context.getString(R.string.within_s_secs);
			} else {
				long minutes = Math.round(1.0 * passTime / 60000 + 0.5d);
				retval = context.getString(R.string.within_1_hour, minutes);
			}
		}
		return retval;
	}
		
	public CheckBox deleteCheckBox;

	/**
	 * A tap on a non-kaichang type-23 item reports the first SD card problem found, in the order
	 * unavailable, unmounted, full, and plays only when none applies. A tap on other items whose
	 * content starts with "003#" opens the target buddy's name card.
	 */
	public void onItemClick(ComposeItemData item) {
		if (item != null) {
			if ((item.msgType == 23) && !item.isKaichangAudio) {
				if (CommonUtils.isSdCardUnavailable()) {
					Toast.makeText(getContext(), R.string.sdcard_unavailable,Toast.LENGTH_SHORT).show();
				}else if (CommonUtils.isSdCardUnmounted()) {
					Toast.makeText(getContext(), R.string.sdcard_unmounted_download_disabled,Toast.LENGTH_SHORT).show();
				} else if (CommonUtils.isSdCardFull()) {
					Toast.makeText(getContext(), R.string.sdcard_is_full,Toast.LENGTH_SHORT).show();
				} else {
					// The attachment carried on the item is preferred; the provider lookup by
					// messageId is only the fallback.
					Attachment att = item.attachment;
					if (att == null) {
						att = AttachmentUtils.getAttachmentByResId(item.messageId, this.context);
					}
					boolean isIncoming = item.direction.equals("1") ? true : false;
					if (att == null) {
						MyLog.d("PPL forwardOnItemClick att == null");
						return;
					}
					// Reads the single bubble child that inflateBubble left at index 0.
					ViewGroup viewGroup = (ViewGroup) this.bubbleArea.getChildAt(0);
					SoundPlayLayout play = (SoundPlayLayout) viewGroup.findViewById(R.id.play);
					if (play != null) {
						// Incoming audio is played with the target buddy's account id and a true
						// flag. Outgoing audio plays only when att.title names an existing file,
						// and is passed a null account and false.
						if (isIncoming) {
							play.setAttachment(att);
							play.refreshState(SoundPlayLayout.DEFAULT_STATE);
							long msgId = item.messageId;
							String accountId = BuddyCache.getById(item.targetId,this.context).accountId;
							play.operateOnAttachment(msgId, host.getVoicePlayer(),accountId, true);
						} else {
							play.setAttachment(att);
							play.refreshState(SoundPlayLayout.DEFAULT_STATE);
							if (!TextUtils.isEmpty(att.title)) {
								File file = new File(att.title);
								if (file.isFile())
									play.operateOnAttachment(item.messageId,host.getVoicePlayer(), null, false);
							}
						}
					}
				}
			} else if(item.content != null && item.content.startsWith("003#")){
				BuddyEntry buddy = BuddyCache.getById(item.targetId, context);
				Intent intent = new Intent(context, NameCardActivity.class);
				intent.putExtra("account", buddy.accountId);
				intent.putExtra("nick", buddy.nickname);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Caches all child views once after inflation; every bind method depends on these references
	 * being non-null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		messageContent = (LinearLayout) findViewById(R.id.message_content);
		audioLayout = (LinearLayout) findViewById(R.id.kaichang_audio_ll);
		textFrame = (FrameLayout) findViewById(R.id.wenan_fl);
		audioPlayLayout = (ScaleableAudioPlayLayout) audioLayout
				.findViewById(R.id.scaleable_audio_play_layout);
		wenanText = (TextView) findViewById(R.id.text_wenan);
		leftPadding = findViewById(R.id.left_padding);
		resendButton = (TextView) findViewById(R.id.resend_btn);
		timeStamp = (TextView) findViewById(R.id.time_stamp);
		audioLenDesc = (TextView) findViewById(R.id.audio_len_desc);
		audioLoading = findViewById(R.id.audio_loading);
		bubbleArea = (ViewGroup) findViewById(R.id.bubble_area);
		sendAudioTime = (TextView) findViewById(R.id.send_audio_time);
		deleteCheckBox = (CheckBox) findViewById(R.id.deleteCheckBox);
	}

}
