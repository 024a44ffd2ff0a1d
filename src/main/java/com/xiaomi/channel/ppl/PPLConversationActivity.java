/*
 * Lists the user's conversations, lets the user delete them, and keeps the list in step with the
 * conversation manager. onCreate wires the listeners, attaches the footer before the adapter, and
 * registers this activity with PplManager and a content observer; onDestroy removes both. Each
 * onResume starts a PPLBumpTask, and onDone copies PplManager's list into the static conversations
 * list and switches the footer between the empty view, the load-more view, or neither. Edit mode
 * is a static flag that the back key and onStop both reset in the same way. The static helpers
 * write conversation rows to the provider without needing an activity instance.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.ui.ScaleableAudioPlayLayout;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class PPLConversationActivity extends Activity
	implements Callback {
	PPLDataObserver threadObserver;
	private ImageView backButton;
	TextView rightButton;
	ListView conversationList;
	private View footerView;
	PPLConversationAdapter adapter;
	/**
	 * Static, so the flag is shared by every instance of this activity and by anything else that
	 * reads it.
	 */
	static boolean editMode = false;
	/**
	 * Public static flag that is true between onResume and onPause.
	 */
	public static boolean resumed = false;
	//删除消息文本选项的Id
	public static final int DELETE_ITEM_ID = 1;
	/**
	 * Shared static backing list for the adapter. It is cleared and refilled in onDone, and
	 * indexed by context-menu positions.
	 */
	static List<ConversationItemData> conversations = new ArrayList<ConversationItemData>();
	LinearLayout bottomPanel;
	LinearLayout startPengPanel;
	TextView deleteButton;
	TextView selectAllButton;
	boolean needRefresh;
	List<String> selectedIds = new ArrayList();

	/**
	 * Updates the existing conversation row for buddyId with the new body, time and unread count.
	 * Unlike saveMessage, it inserts nothing when no row exists, so calls for a buddy without a
	 * row have no effect.
	 */
	public static void saveThread(Context context, long buddyId, String content, long createdTime, int unreadCount) {
		ContentValues values = new ContentValues();
		values.put("buddy_id", buddyId);
		values.put("sms_body", content);
		values.put("sms_time", createdTime);
		values.put("unread_count", unreadCount);
		Cursor cursor = null;
        try {
        	cursor = context.getContentResolver().query(WifiMessage.Threads.CONVERSATIONS_URI,
                    new String[] {"_id", "unread_count"},
                    "buddy_id=?", new String[] { String.valueOf(buddyId) }, null);
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		context.getContentResolver().update(
                        WifiMessage.Threads.CONVERSATIONS_URI, values, "buddy_id=?", new String[] { String.valueOf(buddyId) });
        	}
        } finally {
        	if (cursor != null && !cursor.isClosed()) {
        		cursor.close();
        	}
        }
	}
	
	/**
	 * Upserts the conversation row keyed by buddy_id: if any row matches it is updated with all
	 * the message fields, otherwise a new row is inserted. The cursor is closed in finally even if
	 * the update or insert throws.
	 */
	public static void saveMessage(Context context, long id, String body, long createdTime, int unreadCount, long buddyId, int isInbound, int outboundStatus, int smsType, String bodyLine2, long reminderId) {
		ContentValues values = new ContentValues();
		values.put("sms_id", id);
		values.put("sms_body", body);
		values.put("sms_time", createdTime);
		values.put("buddy_id", buddyId);
		values.put("sms_is_inbound", isInbound);
		values.put("sms_outbound_status", outboundStatus);
		values.put("sms_type", smsType);
		values.put("sms_body_line2", bodyLine2);
		values.put("reminder_id", reminderId);
		values.put("unread_count", unreadCount);
		Cursor cursor = null;
        try {
        	cursor = context.getContentResolver().query(WifiMessage.Threads.CONVERSATIONS_URI,
                    new String[] {"_id", "unread_count"},
                    "buddy_id=?", new String[] { String.valueOf(buddyId) }, null);
        	if (cursor != null && cursor.getCount() > 0) {
        		cursor.moveToFirst();
        		context.getContentResolver().update(
                        WifiMessage.Threads.CONVERSATIONS_URI, values, "buddy_id=?", new String[] { String.valueOf(buddyId) });
        	} else {
        		context.getContentResolver().insert(WifiMessage.Threads.CONVERSATIONS_URI, values);
        	}
        } finally {
        	if (cursor != null && !cursor.isClosed()) {
        		cursor.close();
        	}
        }
	}
	
	/**
	 * Forces the player to full width before binding the attachment.
	 */
	public static void bindAudio(Attachment att, ScaleableAudioPlayLayout play, Context mContext, HandlerObserver notifyUI) {
       ViewGroup.LayoutParams layoutParams = play.getLayoutParams();
       layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
       play.bindToLayout(layoutParams, att);
	}

	private void findViews() {
		backButton = (ImageView) findViewById(R.id.titlebar_left_btn);
		rightButton = (TextView) findViewById(R.id.titlebar_right_btn);
		conversationList = (ListView) findViewById(R.id.conversation_list);
		bottomPanel = (LinearLayout) findViewById(R.id.btn_panel);
		deleteButton = (TextView) findViewById(R.id.btn_delete);
		selectAllButton = (TextView) findViewById(R.id.btn_select_all);
		startPengPanel = (LinearLayout) findViewById(R.id.start_peng);
	}


	/**
	 * The footer holds both the empty-state view and the load-more button, both hidden until
	 * onDone decides which one to show. It is added before setAdapter in onCreate, which older
	 * ListView versions require.
	 */
	private void setupFooter() {
		footerView = LayoutInflater.from(this).inflate(R.layout.ppl_no_conversation_view, null);
		conversationList.addFooterView(footerView);
		footerView.findViewById(R.id.no_conversation_root).setVisibility(View.GONE);
		View loadMore = footerView.findViewById(R.id.ppl_conv_load_more);
		loadMore.setOnClickListener(new PPLActionClickListener(this));
		loadMore.setVisibility(View.GONE);
	}

	private PPLBumpTask loadTask = null;

	/**
	 * Starts a new load only when none has run yet or the last one has finished, so repeated
	 * resumes never run two tasks at once.
	 */
	private void loadConversations() {
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new PPLBumpTask(this);
			loadTask.execute();
		}
	}

	/**
	 * Rebuilds the list from PplManager, treating a null list as empty. With no conversations, the
	 * edit button is disabled and the empty view is shown. Otherwise load-more is shown only when
	 * the manager reports more items.
	 */
	@Override
	public void onDone() {
		conversations.clear();
		if (PplManager.getInstance().getPplList() != null) {
			conversations.addAll(PplManager.getInstance().getPplList());
		}
		View noView = footerView.findViewById(R.id.no_conversation_root);
		View moreView = footerView.findViewById(R.id.ppl_conv_load_more);
		if (conversations.size() == 0) {
			noView.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);
			rightButton.setEnabled(false);
		} else if (PplManager.getInstance().isHasMore()) {
			noView.setVisibility(View.GONE);
			moreView.setVisibility(View.VISIBLE);
			rightButton.setEnabled(true);
		} else {
			noView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			rightButton.setEnabled(true);
		}
		adapter.notifyDataSetChanged();
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Context-menu positions count list headers, so the header count is subtracted to get the
		// index into conversations.
		ConversationItemData bean = conversations.get(info.position - this.conversationList.getHeaderViewsCount());
		boolean handled = true;
		switch (item.getItemId()) {
		case DELETE_ITEM_ID:
			new AlertDialog.Builder(this).setMessage(getString(R.string.ppl_conversation_delete_warn))
					.setPositiveButton(getString(R.string.ppl_ok), new PPLDeleteConfirmListener(this, bean))
					.setNegativeButton(getString(R.string.ppl_cancel), null).create().show();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * The footer is set up after the adapter is created but before setAdapter. The manager
	 * listener and the content observer registered here are both removed in onDestroy.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppl_conversation_activity);
		findViews();
		this.backButton.setOnClickListener(new ConversationBackListener(this));
		this.rightButton.setOnClickListener(new EditModeClickListener(this));
		this.deleteButton.setOnClickListener(new DeleteClickListener(this));
		this.selectAllButton.setOnClickListener(new SelectAllClickListener(this));
		this.startPengPanel.setOnClickListener(new RecordingClickListener(this));
		adapter = new PPLConversationAdapter(this);
		setupFooter();
		this.conversationList.setAdapter(adapter);
		this.conversationList.setDividerHeight(0);
		this.conversationList.setOnItemClickListener(new PPLItemClickListener(this));
		this.conversationList.setOnCreateContextMenuListener(new ConversationContextMenuListener(this));
		PplManager.getInstance().addListener(this);
		threadObserver = new PPLDataObserver(this, new Handler());
		getContentResolver().registerContentObserver(WifiMessage.ThreadBump.CONTENT_URI, true,
				threadObserver);
		PplManager.getInstance().refresh();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PplManager.getInstance().removeListener(this);
		if (threadObserver != null) {
			getContentResolver().unregisterContentObserver(threadObserver);
		}

	}
	/**
	 * In edit mode the back key only leaves edit mode, clearing the selection and restoring the
	 * bottom panels, and is consumed. In any other mode it behaves as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && editMode) {
			editMode = false;
			this.bottomPanel.setVisibility(View.GONE);
			this.startPengPanel.setVisibility(View.VISIBLE);
			this.selectedIds.clear();
			this.rightButton.setText(getString(R.string.ppl_conversation_edit));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops any voice playback and any guide dialog when the screen loses focus.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PlaybackManager.getInstance(this).stop();
		UserGuideDialogUtils.dismissGuideDialog(); 
		resumed = false;
	}

	/**
	 * A pending needRefresh triggers one manager refresh and is cleared first. The guide
	 * preference key is written as soon as the guide is queued, so the guide appears only the
	 * first time, even if it is dismissed early.
	 */
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		MLNotificationUtils.cancelNotification(this, 1);
		if (this.needRefresh) {
			this.needRefresh = false;
			PplManager.getInstance().refresh();
		}
		final ArrayList<UserGuideDialogUtils.GuideItem> guideItems = new ArrayList();
		if (!PreferenceUtils.containsKey(this, "first_ppl_conversation")) {

			UserGuideDialogUtils.GuideItem gi = new UserGuideDialogUtils.GuideItem(
					R.string.ppl_newhand_conversation, R.drawable.newhand_pop_center_top,
					UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_CENTER_TOP, getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_right),
							getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_conversation_top));
			guideItems.add(gi);
			PreferenceUtils.putBoolean2(this, "first_ppl_conversation", true);
		}
		if (!guideItems.isEmpty()) {
			 UserGuideDialogUtils.showGuideDialog(guideItems, this);
		} 
		loadConversations();
	}

	/**
	 * Leaves edit mode on every stop, so the screen always returns in normal mode with no
	 * selection.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		editMode = false;
		this.bottomPanel.setVisibility(View.GONE);
		this.startPengPanel.setVisibility(View.VISIBLE);
		this.selectedIds.clear();
		this.rightButton.setText(getString(R.string.ppl_conversation_edit));
	}

}
