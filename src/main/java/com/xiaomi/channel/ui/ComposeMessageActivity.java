package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.PendingImageLoader;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.AudioRecorderRing;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.UserStatus;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Threads;
import com.xiaomi.channel.tongUi.service.ResendMessageService;
import com.xiaomi.channel_mface.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The chat screen with one buddy, or with a group when chatType is 8. Callers start it with the
 * buddy's account in "account_name" (see createIntent).
 * No layout exists for this screen, so its views are made in code.
 */
public class ComposeMessageActivity extends Activity {
    static final String EXTRA_ACCOUNT_NAME = "account_name";
    static final int CHAT_TYPE_GROUP = 8;
    static final int DEFAULT_PAGE_SIZE = 20;
    /** Type of a plain text message row. */
    static final int TYPE_TEXT = 1;
    /** Gesture areas of the hold-to-talk button: released in REGION_CANCEL the recording is dropped. */
    static final int REGION_SEND = 0;
    static final int REGION_CANCEL = 1;

    /** Messages of one buddy, drafts left out; the single argument is the buddy's row id. */
    static final String DEFAULT_SELECTION = WifiMessage$Sms.SELECTION_SENDER + " AND " + WifiMessage$Sms.SELECTION_NOT_DRAFT;
    /** Messages of one group, drafts left out; the single argument is the group's row id. */
    static final String GROUP_SELECTION = WifiMessage$Sms.SELECTION_MULTI_SENDER_ID + " AND " + WifiMessage$Sms.SELECTION_NOT_DRAFT;

    /** Row id of the buddy whose chat is open, 0 when none is. */
    static long currentAccountId = 0L;
    /** Id of the message waiting to be forwarded, 0 when none. */
    static long pendingTransmitId = 0L;
    private static final Set<Long> downloadRequested = Collections.synchronizedSet(new HashSet<Long>());
    private static final Set<Long> thumbnailsDownloading = Collections.synchronizedSet(new HashSet<Long>());

    Context appContext;
    BuddyEntry buddyEntry;
    BuddyEntryDetail buddyDetail;
    int chatType;
    int pageSize = DEFAULT_PAGE_SIZE;
    MessageListAdapter messageAdapter;
    Cursor messageCursor;
    final Map<String, Integer> messageIdToPosition = new HashMap<String, Integer>();
    final Handler uiHandler = new ComposeMessageHandler(this);
    UserStatus userStatus;
    String statusSummary;
    long lastTypingTime;
    boolean paused;
    boolean inBackground;
    boolean pendingBuddyRefresh;
    boolean finished;
    int requestedOrientation;
    Vibrator vibrator;
    PendingImageLoader avatarLoader = new PendingImageLoader();
    private final PendingImageLoader imageLoader = new PendingImageLoader();
    /** Set once the details of the recommended buddies have been asked for on this screen. */
    private boolean recommendPrepared;

    ListView messageList;
    EditText messageEditor;
    Button sendButton;
    TextView statusText;
    View bottomView;
    View smileyPanel;
    ImageView smileyButton;
    Button deleteButton;
    View proximityMask;
    ProgressDialog progressDialog;
    /** Last proximity reading, -1 before the first one. */
    float lastProximityValue = -1.0f;
    private ComposeMessageSensorListener proximityListener;
    LocationFinder locationFinder;
    LocationResultCallback locationCallback;
    double latitude;
    double longitude;
    String backgroundPath;

    RecordListener audioRecorder;
    View talkButton;
    View recordingPanel;
    View recordingPanelBackground;
    View recordingWaitView;
    AudioRecorderRing audioRecorderRing;
    TextView recordingHintText;

    public static Intent createIntent(Context context, String account) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_NAME, account);
        return intent;
    }

    public static Intent buildIntent(Context context, String account) {
        return createIntent(context, account);
    }

    public static Intent buildComposeIntent(Context context, String account) {
        return createIntent(context, account);
    }

    public static Intent getComposeIntent(Context context, String account) {
        return createIntent(context, account);
    }

    public static int getCurrentBuddyId() {
        return (int) currentAccountId;
    }

    public static long getTransmitMessageId() {
        return pendingTransmitId;
    }

    /**
     * Forwards the message msgId to each account in addresses as a new outgoing message of the
     * same body and type, and sends it.
     */
    static void transmitMessage(long msgId, String[] addresses) {
        Context context = com.xiaomi.channel.common.data.AppGlobals.getApplication();
        Cursor cursor = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "body", "type" },
                "_id = ?", new String[] { String.valueOf(msgId) }, null);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            String body = cursor.getString(0);
            int type = cursor.getInt(1);
            for (String address : addresses) {
                BuddyEntry entry = BuddyCache.getByAccount(address, context);
                if (entry == null) {
                    continue;
                }
                boolean group = entry.buddyType == CHAT_TYPE_GROUP;
                long now = System.currentTimeMillis();
                long newId = WifiMessage$Sms.insertMessage(new MessageData(body, false, true, WifiMessage$Sms.STATUS_UNSENT,
                        now, now, group ? 0L : entry.rowId, null, group ? entry.rowId : 0L, type, null, 0L, 0L, null), context);
                ResendMessageService.resendMessageById(context, newId, true);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Text shown for the stored welcome-message placeholder of a chat.
     */
    static String getWelcomeMessage(Context context, BuddyEntry buddy) {
        return context.getString(R.string.welcome_to_miliao_format, buddy.getDisplayName());
    }

    static boolean isDownloadRequested(long msgId) {
        return downloadRequested.contains(msgId);
    }

    static void markDownloadRequested(long msgId) {
        downloadRequested.add(msgId);
    }

    static boolean isThumbnailDownloading(long msgId) {
        return thumbnailsDownloading.contains(msgId);
    }

    static void addThumbnailDownloading(long msgId) {
        thumbnailsDownloading.add(msgId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        buddyEntry = TextUtils.isEmpty(account) ? null : BuddyCache.getByAccount(account, this);
        if (buddyEntry == null) {
            finish();
            return;
        }
        chatType = buddyEntry.buddyType;
        currentAccountId = buddyEntry.rowId;
        setContentView(buildContentView());
        audioRecorder = new RecordListener(this, this, uiHandler, buddyEntry);
        setTitle(buddyEntry.getDisplayName());
        new LoadMessagesTask(this).execute();
        new MarkThreadReadTask(this).execute(Long.valueOf(buddyEntry.rowId));
    }

    private View buildContentView() {
        ComposeLinearLayout root = new ComposeLinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setOnSizeChangedListener(new ComposeMessageSizeChangedListener(this));
        statusText = new TextView(this);
        root.addView(statusText);
        messageList = new ListView(this);
        messageList.setId(android.R.id.list);
        messageList.setOnScrollListener(new ComposeScrollListener(this));
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottom = new LinearLayout(this);
        messageEditor = new EditText(this);
        messageEditor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageEditor.setOnEditorActionListener(new SendOnEnterListener(this));
        messageEditor.addTextChangedListener(new ComposingStateWatcher(this));
        bottom.addView(messageEditor, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(this);
        sendButton.setText(R.string.send_sms);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendTextMessage();
            }
        });
        bottom.addView(sendButton);
        TextView talk = new TextView(this);
        talk.setText(R.string.pls_talk);
        talk.setOnTouchListener(new ComposeMessageTouchListener(this));
        talkButton = talk;
        bottom.addView(talk);
        bottomView = bottom;
        root.addView(bottom);

        // Shown while recording: the waiting hint, then the volume ring and the status text.
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundResource(R.drawable.dialogue_voice_bg);
        View removeImage = new ImageView(this);
        removeImage.setId(R.id.remove_recording_imageview);
        panel.addView(removeImage);
        TextView wait = new TextView(this);
        wait.setText(R.string.pls_wait);
        recordingWaitView = wait;
        panel.addView(wait);
        audioRecorderRing = new AudioRecorderRing(this);
        panel.addView(audioRecorderRing);
        recordingHintText = new TextView(this);
        panel.addView(recordingHintText);
        panel.setVisibility(View.GONE);
        recordingPanel = panel;
        recordingPanelBackground = panel;
        root.addView(panel);

        LinearLayout actions = new LinearLayout(this);
        smileyButton = new ImageView(this);
        smileyButton.setImageResource(R.drawable.dialog_smiles);
        actions.addView(smileyButton);
        deleteButton = new Button(this);
        deleteButton.setText(R.string.delete);
        deleteButton.setVisibility(View.GONE);
        actions.addView(deleteButton);
        smileyPanel = actions;
        root.addView(actions);

        // Covers the screen while the phone is held to the ear during playback.
        proximityMask = new View(this);
        proximityMask.setBackgroundColor(0xff000000);
        proximityMask.setVisibility(View.GONE);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(proximityMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        inBackground = false;
        if (buddyEntry != null) {
            currentAccountId = buddyEntry.rowId;
        }
        if (pendingBuddyRefresh) {
            pendingBuddyRefresh = false;
            refreshBuddyState();
        }
    }

    @Override
    protected void onPause() {
        inBackground = true;
        currentAccountId = 0L;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        finished = true;
        unregisterProximityListenerIfSet();
        uiHandler.removeCallbacksAndMessages(null);
        if (messageAdapter != null) {
            messageAdapter.changeCursor(null);
        } else if (messageCursor != null) {
            messageCursor.close();
        }
        super.onDestroy();
    }

    ListView getListView() {
        return messageList;
    }

    boolean isPaused() {
        return paused;
    }

    PendingImageLoader getImageLoader() {
        return imageLoader;
    }

    BuddyEntryDetail getBuddyDetail() {
        return buddyDetail;
    }

    /**
     * Binds the cursor that LoadMessagesTask left in messageCursor. A full page means older
     * messages may remain.
     */
    void refreshMessageList() {
        if (isFinishing()) {
            if (messageCursor != null) {
                messageCursor.close();
            }
            return;
        }
        boolean hasMore = messageCursor != null && messageCursor.getCount() >= pageSize;
        if (messageAdapter == null) {
            messageAdapter = new MessageListAdapter(this, messageCursor, null, buddyEntry, hasMore);
            messageAdapter.setDataSetChangedListener(new MessageListChangeListener(this));
            messageList.setAdapter(messageAdapter);
        } else {
            messageAdapter.changeCursor(messageCursor);
        }
        scrollToBottom();
    }

    void requeryMessages() {
        new LoadMessagesTask(this).execute();
    }

    /**
     * Grows the page by another DEFAULT_PAGE_SIZE older messages.
     */
    void loadMoreMessages() {
        pageSize += DEFAULT_PAGE_SIZE;
        new LoadMessagesTask(this).execute();
    }

    void scrollToBottom() {
        if (messageAdapter != null) {
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    void markThreadRead(long threadId) {
        WifiMessage$Threads.refreshUnreadCount(threadId, chatType == CHAT_TYPE_GROUP, appContext);
    }

    void refreshBuddyState() {
        BuddyEntry entry = BuddyCache.getByAccount(buddyEntry.accountId, this);
        if (entry != null) {
            buddyEntry = entry;
            setTitle(entry.getDisplayName());
        }
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    static void refreshBuddyInfo(ComposeMessageActivity activity, boolean force) {
        if (force || activity.buddyDetail == null) {
            new ComposeMessageActivity$RefreshBuddyInfo(activity).execute();
        }
    }

    /**
     * The screen got shorter, most often because the keyboard opened: the newest message is kept
     * in sight.
     */
    static void handleSizeChanged(ComposeMessageActivity activity, int w, int h, int oldw, int oldh) {
        if (oldh > 0 && h < oldh) {
            activity.messageList.post(new ComposeRefreshRunnable(activity));
        }
    }

    /**
     * Fetches the details of the buddies named in friend-recommend messages, once per screen: the
     * task's change notification redraws the rows, which would otherwise ask again.
     */
    void prepareFriendRecommend() {
        if (!recommendPrepared) {
            recommendPrepared = true;
            new ComposeMessageActivity$AsyncRefreshRecommendFriendBuddiesDetail(this).execute();
        }
    }

    void hideSmileyPanel() {
        smileyPanel.setVisibility(View.GONE);
    }

    /**
     * Gives the list all the height the bottom panels leave.
     */
    void resetPanelWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageList.getLayoutParams();
        params.height = 0;
        params.weight = 1f;
        messageList.setLayoutParams(params);
    }

    /**
     * Shows the delete button while the list is in selection mode, enabled once something is
     * selected.
     */
    void updateSelectionMode() {
        if (messageAdapter != null && messageAdapter.isSelectionMode()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(!messageAdapter.getSelectedIds().isEmpty());
            bottomView.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens to the proximity sensor while a voice message plays.
     */
    void registerProximityListener() {
        SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor != null && proximityListener == null) {
            proximityListener = new ComposeMessageSensorListener(this);
            manager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void unregisterProximityListenerIfSet() {
        if (proximityListener != null) {
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(proximityListener);
            proximityListener = null;
            lastProximityValue = -1.0f;
            proximityMask.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the requested orientation of owner into activity.requestedOrientation and holds the
     * current one while the talk button is down.
     */
    static void lockOrientation(ComposeMessageActivity activity, Activity owner) {
        activity.requestedOrientation = owner.getRequestedOrientation();
        if (owner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            owner.setRequestedOrientation(0);
        } else {
            owner.setRequestedOrientation(1);
        }
    }

    static void startVoiceRecording(ComposeMessageActivity activity, Activity owner) {
        lockOrientation(activity, owner);
        activity.startVoiceTalk();
    }

    void startVoiceTalk() {
        if (!audioRecorder.isRecording() && audioRecorder.isStopped()) {
            audioRecorder.setCancelled(false);
            audioRecorder.startRecording(audioRecorder.getRecordFilePath());
        }
    }

    void stopVoiceTalk() {
        audioRecorder.stopRecording(false);
    }

    /**
     * Everywhere outside the talk button is the cancel area.
     */
    int toGestureArea(int rawX, int rawY) {
        int[] location = new int[2];
        talkButton.getLocationOnScreen(location);
        if (rawX < location[0] || rawX > location[0] + talkButton.getWidth()
                || rawY < location[1] || rawY > location[1] + talkButton.getHeight()) {
            return REGION_CANCEL;
        }
        return REGION_SEND;
    }

    static void onRecordingTouchMove(ComposeMessageActivity activity, int rawX, int rawY) {
        if (activity.toGestureArea(rawX, rawY) == REGION_CANCEL) {
            activity.recordingHintText.setText(R.string.recording_release_cancel_hint);
        } else {
            activity.recordingHintText.setText(R.string.pls_talk);
        }
    }

    void startRecordingAnimation() {
        recordingPanel.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }

    /**
     * The recorder has the whole file; the send thread that streams it is let finish, and the
     * list shows the new message.
     */
    void finishVoiceRecording() {
        audioRecorder.finishRecording();
        requeryMessages();
    }

    void onRecordingStopped() {
        setRequestedOrientation(requestedOrientation);
        recordingPanel.clearAnimation();
    }

    void insertText(String text) {
        int start = Math.max(messageEditor.getSelectionStart(), 0);
        int end = Math.max(messageEditor.getSelectionEnd(), 0);
        messageEditor.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditor.getWindowToken(), 0);
    }

    /**
     * Saves the typed text as an unsent outgoing row and hands it to ResendMessageService, which
     * sends it; the list picks the row up through the provider.
     */
    void sendTextMessage() {
        String text = messageEditor.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        messageEditor.setText("");
        sendText(text);
    }

    /**
     * Sends the found location, an address or a map link, as a text message.
     */
    static void sendLocation(ComposeMessageActivity activity, String location) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
        activity.sendText(location);
    }

    private void sendText(final String text) {
        final boolean group = chatType == CHAT_TYPE_GROUP;
        final long buddyId = buddyEntry.rowId;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long now = System.currentTimeMillis();
                long msgId = WifiMessage$Sms.insertMessage(new MessageData(text, false, true, WifiMessage$Sms.STATUS_UNSENT,
                        now, now, group ? 0L : buddyId, null, group ? buddyId : 0L, TYPE_TEXT, null, 0L, 0L, null), appContext);
                ResendMessageService.resendMessageById(appContext, msgId, true);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                requeryMessages();
            }
        }.execute();
    }
}
