/*
 * Builds the sixin chat screen in code and wires it to SixinManager. onCreate reads the target
 * from the intent, settles the names and a buddy row, and creates the views, the recorder and the
 * list adapter. It then registers with BuddyCache and SixinManager and asks the manager to load
 * messages. onLoadFinished later takes the manager's cached list and redraws the list. The helper
 * listeners and handlers built here call back into this activity's package-private methods for
 * recording, scrolling and menu actions. onDestroy undoes the registrations.
 */
package com.xiaomi.channel.sixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.PendingImageLoader;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.smiley.SmileyDialog;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one sixin target, opened with the extras "target_id" (short id) and, when known,
 * "target_name" and "target_avatar". Messages come from SixinManager's cache and are refreshed
 * through its callbacks. No layout exists for this screen, so its views are built in code.
 */
public class SixinComposeActivity extends Activity
	implements LoadCallback {
	// Context menu item id for deleting a message.
	static final int MENU_DELETE = 1;
	// Touch regions handed to the recorder when the finger is lifted.
	static final int REGION_SEND = 0;
	static final int REGION_CANCEL = 1;

	/**
	 * The activity itself, handed to the helper classes.
	 */
	Context context;
	/**
	 * Short id from the intent; the screen finishes at once when it is empty.
	 */
	String targetId;
	/** Full account of the target, used for the name card and the block request. */
	String targetAccount;
	/**
	 * Name from the intent, or displayName when none was given.
	 */
	String targetName;
	/**
	 * Title text: the buddy's display name, else target_name, else targetId.
	 */
	String displayName;
	String chatJid;
	/**
	 * Buddy row for targetAccount, created in onCreate when missing, and given to the voice
	 * recorder.
	 */
	BuddyEntry buddy;
	/**
	 * Decides whether the title button reads delete or add me.
	 */
	boolean isFriend;
	/**
	 * FIRST when no cached messages exist and REFRESH when they do; when a load finishes in BEFORE
	 * mode, onLoadFinished keeps the list position.
	 */
	LoadMode loadMode = LoadMode.FIRST;
	/**
	 * Replaced, not merged, by the manager's cached list whenever one is available.
	 */
	List<SixinMessage> messages = new ArrayList<SixinMessage>();
	SixinMessageAdapter adapter;
	private final PendingImageLoader imageLoader = new PendingImageLoader();
	private BuddyChangeListener buddyChangeListener;

	ListView listView;
	View progressView;
	View animatedView;
	EditText inputEdit;
	SmileyDialog smileyDialog;
	Button deleteChatButton;
	View voiceButton;
	LinearLayout recordingPanel;
	View voiceBackgroundView;
	View recordingWaitView;
	View recordingVolumeView;
	VolumeView volumeView;
	TextView recordingHintView;
	/** The same hint view as recordingHintView; the countdown writes through this name. */
	TextView recordHintView;
	ImageView removeRecordingView;

	CountdownHandler recordHandler;
	VoiceRecordCallback voiceRecorder;
	Vibrator vibrator;
	/**
	 * Requested orientation that finishRecording restores; saved again on each lockOrientation.
	 */
	int originalOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		targetId = getIntent().getStringExtra("target_id");
		if (TextUtils.isEmpty(targetId)) {
			finish();
			return;
		}
		// chatJid and the buddy lookup both use the full account form of the short id.
		targetAccount = JIDUtils.getFullAccount(targetId);
		chatJid = targetAccount;
		buddy = BuddyCache.getByAccount(targetAccount, this);
		targetName = getIntent().getStringExtra("target_name");
		if (buddy != null) {
			displayName = buddy.getDisplayName();
		}
		// Example: with no buddy name and no target_name, displayName becomes targetId, and
		// targetName then becomes targetId too.
		if (TextUtils.isEmpty(displayName)) {
			displayName = TextUtils.isEmpty(targetName) ? targetId : targetName;
		}
		if (TextUtils.isEmpty(targetName)) {
			targetName = displayName;
		}
		if (buddy == null) {
			// a stranger gets a buddy row of its own, which sending and recording to it need
			WifiMessage$Buddy.getOrCreateBuddyId(targetAccount, this, true);
			buddy = BuddyCache.getByAccount(targetAccount, this);
		}
		isFriend = MLCommonUtils.isFriendBuddy(this, targetAccount);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		originalOrientation = getRequestedOrientation();
		// The views must exist before the recorder, adapter and list listeners below are wired to
		// them.
		setContentView(buildViews());

		recordHandler = new CountdownHandler(this);
		voiceRecorder = new VoiceRecordCallback(this, this, recordHandler, buddy);
		adapter = new SixinMessageAdapter(this);
		View header = LayoutInflater.from(this).inflate(R.layout.sixin_compose_header, null);
		// The header is added before setAdapter, as ListView requires on older Android versions;
		// from here on, list positions are offset by getHeaderViewsCount.
		listView.addHeaderView(header);
		header.findViewById(R.id.sixin_load_more).setOnClickListener(new LoadEarlierClickListener(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MessageItemClickListener(this));
		listView.setOnScrollListener(new ScrollStateListener(this));
		registerForContextMenu(listView);

		buddyChangeListener = new BuddyChangeListener(this);
		BuddyCache.addListener(buddyChangeListener);
		// Records this target as the open one; onDestroy clears it only if no other screen has
		// replaced it.
		SixinManager.currentTargetId = targetId;
		SixinManager.getInstance().addListener(this);
		List<SixinMessage> cached = SixinManager.getInstance().getMessages(targetId);
		// Cached messages are shown at once and only refreshed; with none, the first page is
		// loaded.
		if (cached != null && cached.size() > 0) {
			messages = cached;
			loadMode = LoadMode.REFRESH;
		} else {
			loadMode = LoadMode.FIRST;
		}
		// The spinner stays until onLoadFinished hides it.
		progressView.setVisibility(View.VISIBLE);
		SixinManager.getInstance().refreshMessages(this, targetId, loadMode);
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		Button backButton = new Button(this);
		backButton.setText(R.string.cancel);
		backButton.setOnClickListener(new ComposeFinishListener(this));
		titleBar.addView(backButton);
		TextView title = new TextView(this);
		title.setText(displayName);
		title.setOnClickListener(new NameCardClickListener(this));
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		progressView = new ProgressBar(this);
		progressView.setVisibility(View.GONE);
		titleBar.addView(progressView);
		Button blockButton = new Button(this);
		blockButton.setText(R.string.name_card_block_ok_btn_msg);
		blockButton.setOnClickListener(new BlockClickListener(this));
		titleBar.addView(blockButton);
		deleteChatButton = new Button(this);
		// For friends the button deletes the chat; for others it asks to be added, and
		// onFriendRequestSent disables it.
		deleteChatButton.setText(isFriend ? R.string.sixin_delete : R.string.sixin_add_me);
		deleteChatButton.setOnClickListener(new DeleteChatClickListener(this));
		titleBar.addView(deleteChatButton);
		root.addView(titleBar);
		// animatedView refers to the title bar.
		animatedView = titleBar;

		listView = new ListView(this);
		// Height 0 with weight 1 gives the list all the height the bars leave.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		recordingPanel = new LinearLayout(this);
		recordingPanel.setOrientation(LinearLayout.VERTICAL);
		// voiceBackgroundView is the recording panel itself, so the background covers the whole
		// panel.
		voiceBackgroundView = recordingPanel;
		voiceBackgroundView.setBackgroundResource(R.drawable.dialogue_voice_bg);
		recordingWaitView = new ProgressBar(this);
		recordingPanel.addView(recordingWaitView);
		volumeView = new VolumeView(this);
		recordingVolumeView = volumeView;
		recordingPanel.addView(volumeView);
		recordingHintView = new TextView(this);
		recordHintView = recordingHintView;
		recordingPanel.addView(recordingHintView);
		removeRecordingView = new ImageView(this);
		removeRecordingView.setId(R.id.remove_recording_imageview);
		removeRecordingView.setImageResource(android.R.drawable.ic_menu_delete);
		removeRecordingView.setVisibility(View.GONE);
		recordingPanel.addView(removeRecordingView);
		recordingPanel.setVisibility(View.GONE);
		root.addView(recordingPanel);

		LinearLayout inputBar = new LinearLayout(this);
		ImageView smileyButton = new ImageView(this);
		smileyButton.setImageResource(R.drawable.smiley_item_bg);
		smileyButton.setOnClickListener(new EmoticonClickListener(this));
		// 48 dp converted to pixels; example: density 2.0 gives a 96 px square.
		int buttonSize = (int) (48 * getResources().getDisplayMetrics().density);
		inputBar.addView(smileyButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
		inputEdit = new EditText(this);
		inputBar.addView(inputEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		voiceButton = new ImageView(this);
		voiceButton.setBackgroundResource(R.drawable.dialogue_voice_button);
		voiceButton.setOnTouchListener(new VoiceTouchListener(this));
		inputBar.addView(voiceButton);
		Button sendButton = new Button(this);
		sendButton.setText(R.string.sendText);
		sendButton.setOnClickListener(new SendClickListener(this));
		inputBar.addView(sendButton);
		root.addView(inputBar);
		return root;
	}

	/** Rebinds the list after messages were added or removed here. */
	void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	boolean isReady() {
		// False once finish has been called, so callbacks that arrive late can skip UI work.
		return !isFinishing();
	}

	PendingImageLoader getImageLoader() {
		return imageLoader;
	}

	/** A touch scroll hides the keyboard so the list gets the whole screen. */
	void onScrollStarted() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/** After a friend request the button cannot send a second one. */
	void onFriendRequestSent() {
		deleteChatButton.setEnabled(false);
	}

	/**
	 * Keeps the screen in its current orientation while the voice button is held, so a rotation
	 * cannot end the recording; the release restores originalOrientation.
	 */
	void lockOrientation() {
		// Saved here each time, so finishRecording restores the orientation requested just before
		// this recording.
		originalOrientation = getRequestedOrientation();
		// Locks to whichever of landscape or portrait the screen shows now.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	void prepareRecording() {
		// Closes the smiley dialog and hides the keyboard, so neither is open while recording.
		if (smileyDialog != null && smileyDialog.isShowing()) {
			smileyDialog.dismiss();
		}
		onScrollStarted();
	}

	void finishRecording() {
		// Undoes lockOrientation and hides the recording panel.
		setRequestedOrientation(originalOrientation);
		recordingPanel.setVisibility(View.GONE);
	}

	/**
	 * Back to the start state: volume 0, no cancel icon, and the talk hint.
	 */
	void resetRecording() {
		volumeView.setVolume(0);
		removeRecordingView.setVisibility(View.GONE);
		recordingHintView.setText(R.string.pls_talk);
	}

	/** The finger above the voice button means the recording is to be thrown away. */
	int getTouchRegion(int rawX, int rawY) {
		int[] location = new int[2];
		voiceButton.getLocationOnScreen(location);
		// Example: voice button top at y=1600 and finger at y=1550 gives REGION_CANCEL, while a
		// finger at y=1620 gives REGION_SEND.
		return rawY < location[1] ? REGION_CANCEL : REGION_SEND;
	}

	/**
	 * Shows in the panel, while the finger moves, whether lifting it now will cancel.
	 */
	void updateTouchPosition(int rawX, int rawY) {
		if (getTouchRegion(rawX, rawY) == REGION_CANCEL) {
			removeRecordingView.setVisibility(View.VISIBLE);
			recordingHintView.setText(R.string.recording_release_cancel_hint);
		} else {
			removeRecordingView.setVisibility(View.GONE);
			recordingHintView.setText(R.string.pls_talk);
		}
	}

	@Override
	public void onLoadStarted() {
	}

	/** The manager's cache holds this target's list; older pages keep the scroll position. */
	@Override
	public void onLoadFinished() {
		// A load that ends after the screen closed leaves the views alone.
		if (isFinishing()) {
			return;
		}
		progressView.setVisibility(View.GONE);
		List<SixinMessage> cached = SixinManager.getInstance().getMessages(targetId);
		// A null cache keeps the current list.
		if (cached != null) {
			messages = cached;
		}
		notifyDataChanged();
		if (loadMode != LoadMode.BEFORE) {
			// Posted so the scroll runs after the list has laid out the new rows.
			listView.post(new ScrollToBottomRunnable(this));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Menu positions count the header; example: with one header, list position 3 is
		// messages[2], and the header at position 0 maps to -1 and gets no menu.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - listView.getHeaderViewsCount();
		if (position >= 0 && position < messages.size()) {
			menu.add(0, MENU_DELETE, 0, R.string.sixin_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_DELETE) {
			return super.onContextItemSelected(item);
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The same header offset as in onCreateContextMenu maps the row to its message.
		SixinMessage message = messages.get(info.position - listView.getHeaderViewsCount());
		// Deletion waits for the confirm button; cancel only closes the dialog.
		new AlertDialog.Builder(this).setMessage(R.string.sixin_dialog_delete_sb)
				.setPositiveButton(R.string.sixin_confirm, new DeleteItemClickListener(this, info, message))
				.setNegativeButton(R.string.cancel, null).show();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True only while this screen is resumed.
		SixinManager.isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SixinManager.isForeground = false;
		// A recording in progress does not survive leaving the screen.
		if (voiceRecorder != null && voiceRecorder.isRecording()) {
			voiceRecorder.stopRecording(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only when onCreate returned early for a missing target_id, and then nothing was
		// registered.
		if (buddyChangeListener != null) {
			BuddyCache.removeListener(buddyChangeListener);
			SixinManager.getInstance().removeListener(this);
		}
		// Another chat screen opened since then may own currentTargetId, so it is cleared only
		// while it still names this target.
		if (targetId != null && targetId.equals(SixinManager.currentTargetId)) {
			SixinManager.currentTargetId = null;
		}
	}
}
