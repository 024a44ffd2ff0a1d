/*
 * Runs the chat with one buddy or one group. onCreate resolves the buddy from the account extra
 * (finishing when none is found), builds every view in code, loads messages through
 * LoadMessagesTask and registers four broadcast receivers that onDestroy removes. Loaded cursors
 * arrive in messageCursor and are bound by refreshMessageList. Text goes out through sendText,
 * smileys through sendSmiley and files through the serial sendProcessor, while static helpers
 * record each message's send result. The static currentAccountId and pendingTransmitId are shared
 * beyond this screen, and group-call state lives in the VoipDataModel singleton, so it outlives
 * this activity.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.PendingImageLoader;
import com.xiaomi.channel.service.VoipMsgReceiverService;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.controls.gif_record.GIFDataModel;
import com.xiaomi.channel.common.controls.gif_record.XMGIFRecorderActivity;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.smiley.SmileyPicker;
import com.xiaomi.channel.common.smiley.model.SmileyPack;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.openApp.OpenAppMenuItem;
import com.xiaomi.channel.sns.SnsBindActivity;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel.common.audio.AudioRecorderRing;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.UserStatus;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.tongUi.service.ResendMessageService;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat screen with one buddy, or with a group when chatType is 8. Callers start it with the
 * buddy's account in "account_name" (see createIntent).
 * No layout exists for this screen, so its views are made in code.
 */
public class ComposeMessageActivity extends Activity {
    /**
     * Written by createIntent and read in onCreate, so the two must keep the same key.
     */
    static final String EXTRA_ACCOUNT_NAME = "account_name";
    /**
     * Compared with both chatType and a BuddyEntry's buddyType, since chatType is copied from
     * buddyType in onCreate.
     */
    static final int CHAT_TYPE_GROUP = 8;
    /**
     * The first page size, and also the step loadMoreMessages adds each time.
     */
    static final int DEFAULT_PAGE_SIZE = 20;
    /** Type of a plain text message row. */
    static final int TYPE_TEXT = 1;
    /** Gesture areas of the hold-to-talk button: released in REGION_CANCEL the recording is dropped. */
    static final int REGION_SEND = 0;
    static final int REGION_CANCEL = 1;
    /** Type of an animated smiley message: the body is the pack's name. */
    static final int TYPE_ANIMEMOJI = 33;
    /** Type of a picture message. */
    static final int TYPE_IMAGE = 2;
    /** Type of a recorded GIF message. */
    static final int TYPE_GIF = 17;
    /** Type of a handwriting message: a picture sent as graffiti. */
    static final int TYPE_HANDWRITE = 12;

    /** Results of MessageSender.send: handed to the connection, kept for a later resend, or lost. */
    static final int SEND_OK = 0;
    static final int SEND_QUEUED = 1;
    static final int SEND_FAILED = 2;

    /**
     * onActivityResult handles 2, 3, 4, 5, 8, 9 and 10. Any other request code falls to its
     * default branch and does nothing.
     */
    static final int REQUEST_TAKE_PHOTO = 2;
    /** HandWriteClickListener starts the handwriting screen with 3 (and the background picker with 7). */
    static final int REQUEST_HANDWRITE = 3;
    static final int REQUEST_PICK_IMAGE = 4;
    static final int REQUEST_RECORD_GIF = 5;
    static final int REQUEST_INVITE_MEMBERS = 9;
    static final int REQUEST_SPEECH = 8;
    static final int REQUEST_FORWARD = 10;

    /** Messages of one buddy, drafts left out; the single argument is the buddy's row id. */
    static final String DEFAULT_SELECTION = WifiMessage$Sms.SELECTION_SENDER + " AND " + WifiMessage$Sms.SELECTION_NOT_DRAFT;
    /** Messages of one group, drafts left out; the single argument is the group's row id. */
    static final String GROUP_SELECTION = WifiMessage$Sms.SELECTION_MULTI_SENDER_ID + " AND " + WifiMessage$Sms.SELECTION_NOT_DRAFT;

    /** Row id of the buddy whose chat is open, 0 when none is. */
    static long currentAccountId = 0L;
    /** Id of the message waiting to be forwarded, 0 when none. */
    static long pendingTransmitId = 0L;
    /**
     * Static and synchronized, so marks outlive one screen and can be touched from worker threads.
     * No code here removes an id once it is added.
     */
    private static final Set<Long> downloadRequested = Collections.synchronizedSet(new HashSet<Long>());
    private static final Set<Long> thumbnailsDownloading = Collections.synchronizedSet(new HashSet<Long>());

    Context appContext;
    BuddyEntry buddyEntry;
    BuddyEntryDetail buddyDetail;
    /**
     * Copied from the buddy's buddyType in onCreate. Every group check on this screen compares it
     * with CHAT_TYPE_GROUP.
     */
    int chatType;
    /**
     * Grows by DEFAULT_PAGE_SIZE in loadMoreMessages. refreshMessageList compares the row count
     * against it.
     */
    int pageSize = DEFAULT_PAGE_SIZE;
    MessageListAdapter messageAdapter;
    Cursor messageCursor;
    final Map<String, Integer> messageIdToPosition = new HashMap<String, Integer>();
    /**
     * onDestroy removes all of its pending messages and callbacks, so nothing posted to it runs
     * after the screen is gone.
     */
    final Handler uiHandler = new ComposeMessageHandler(this);
    UserStatus userStatus;
    String statusSummary;
    long lastTypingTime;
    /**
     * Set together with inBackground: true in onPause and false in onResume.
     */
    boolean paused;
    boolean inBackground;
    /**
     * When set, onResume clears it and refreshes the buddy's state once.
     */
    boolean pendingBuddyRefresh;
    /**
     * Set at the start of onDestroy and never cleared.
     */
    boolean finished;
    /**
     * The orientation saved by lockOrientation, which onRecordingStopped restores.
     */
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
    /** The input row under the list; a group call bar may cover it. */
    View bottomView;
    View smileyPanel;
    ImageView smileyButton;
    /** Opens the menu of the other kinds of message (see showAttachMenu). */
    View attachButton;
    Button deleteButton;
    /** Ticks every message, or none again (see ToggleModeClickListener). */
    Button selectAllButton;
    View proximityMask;
    ProgressDialog progressDialog;
    /** Last proximity reading, -1 before the first one. */
    float lastProximityValue = -1.0f;
    /**
     * Non-null exactly while the listener is registered. The register and unregister methods keep
     * it so, which prevents double registration.
     */
    private ComposeMessageSensorListener proximityListener;
    LocationFinder locationFinder;
    LocationResultCallback locationCallback;
    double latitude;
    double longitude;
    String backgroundPath;

    RecordListener audioRecorder;
    View talkButton;
    View recordingPanel;
    View recordingWaitView;
    AudioRecorderRing audioRecorderRing;
    TextView recordingHintText;

    /** Sends the text-kind messages of this chat; attachments go through SendAttachmentTask. */
    final MessageSender messageSender = new MessageSender();
    /** Runs the send tasks one after another, in the order the user sent. */
    final SerializedAsyncTaskProcessor sendProcessor = new SerializedAsyncTaskProcessor(true);
    /** Where the camera or the GIF recorder writes the file asked for, until the result comes. */
    String pendingImagePath;

    View voipButton;
    PopupWindow voipPopup;
    /**
     * A process-wide instance, so the group-call state it holds is shared with every screen that
     * reads it.
     */
    final VoipDataModel voipDataModel = VoipDataModel.getInstance();
    GridView voipGridView;
    TextView expandVoipText;
    ImageView expandImageView;
    TextView handsFreeText;
    TextView voipMembersText;

    /** Decides, where the finger leaves the talk button, whether the recording is sent. */
    final VoiceGestureHelper gestureHelper = new VoiceGestureHelper();

    /**
     * Follows the finger on the talk button: the button looks pressed while it is held, and the
     * area where it is lifted sends the recording or drops it.
     */
    class VoiceGestureHelper {
        void onTouchEvent(View v, MotionEvent event) {
            // Masking with 0xFF drops the pointer-index bits, leaving the bare action. The button
            // stays pressed for down and move, and is released on up or cancel.
            int action = event.getAction() & 0xFF;
            v.setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        }

        void setArea(int area) {
            // The cancel decision is set before the recorder stops, so the stop already knows
            // whether to drop the file.
            audioRecorder.setCancelled(area == REGION_CANCEL);
            stopVoiceTalk();
        }
    }

    /**
     * Sends a text-kind message of this chat to the buddy, or to the group. The packet goes out
     * under a fresh id; a message that finds no connection stays unsent for ResendMessageService.
     */
    class MessageSender {
        /** SEND_FAILED when the chat has no address, SEND_QUEUED when there is no network, else SEND_OK. */
        int check() {
            // A chat without an account has nowhere to send, which is a permanent failure rather
            // than a queued one.
            if (TextUtils.isEmpty(buddyEntry.accountId)) {
                return SEND_FAILED;
            }
            return CommonUtils.isNetworkAvailable(appContext) ? SEND_OK : SEND_QUEUED;
        }

        int send(int type, String text) {
            // Empty text fails before the network is checked. For any result other than SEND_OK
            // nothing is sent here, and it is left to the caller to record.
            int result = TextUtils.isEmpty(text) ? SEND_FAILED : check();
            if (result == SEND_OK) {
                // The packet id comes from nextSid and is not the id of a stored row.
                MLServiceClient.sendChatTextMessage(text, chatAddress(buddyEntry),
                        String.valueOf(ChannelApplication.nextSid(appContext)), chatType == CHAT_TYPE_GROUP, true, appContext);
            }
            return result;
        }
    }

    /**
     * Where messages to buddy go: the group's JID for a group, else the buddy's account.
     */
    static String chatAddress(BuddyEntry buddy) {
        // A group chat is addressed by its group JID; anyone else by the bare account.
        return buddy.buddyType == CHAT_TYPE_GROUP ? JIDUtils.toGroupJid(buddy.accountId) : buddy.accountId;
    }

    /**
     * Stores an outgoing message of the given body and type to buddy, unsent until its ack comes.
     */
    static long insertOutgoing(Context context, BuddyEntry buddy, String body, int type) {
        // A group stores its row id in the multi-sender slot with 0 as sender, and a one-to-one
        // chat the reverse. This mirrors the selections DEFAULT_SELECTION and GROUP_SELECTION read
        // back.
        boolean group = buddy.buddyType == CHAT_TYPE_GROUP;
        long now = System.currentTimeMillis();
        // Both time fields get the same moment. The returned id is the new row's id, which callers
        // use as the packet id.
        return WifiMessage$Sms.insertMessage(new MessageData(body, false, true, WifiMessage$Sms.STATUS_UNSENT, now, now,
                group ? 0L : buddy.rowId, null, group ? buddy.rowId : 0L, type, null, 0L, 0L, null), context);
    }

    public static Intent createIntent(Context context, String account) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_NAME, account);
        return intent;
    }

    public static int getCurrentBuddyId() {
        // Narrowed from long to int, so a row id above Integer.MAX_VALUE would wrap.
        return (int) currentAccountId;
    }

    public static long getTransmitMessageId() {
        return pendingTransmitId;
    }

    /**
     * Forwards the message msgId to each account in addresses as a new outgoing message of the
     * same body and type, and sends it: a voice or picture with a copy of its attachment, whose
     * uploaded file ResendMessageService names again; any other as text.
     */
    static void transmitMessage(long msgId, String[] addresses) {
        Context context = com.xiaomi.channel.common.data.AppGlobals.getApplication();
        Cursor cursor = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "body", "type" },
                "_id = ?", new String[] { String.valueOf(msgId) }, null);
        // A null cursor returns without forwarding anything.
        if (cursor == null) {
            return;
        }
        try {
            // When no message has that id, nothing is forwarded and the finally block still closes
            // the cursor.
            if (!cursor.moveToFirst()) {
                return;
            }
            String body = cursor.getString(0);
            int type = cursor.getInt(1);
            for (String address : addresses) {
                // Addresses that match no cached buddy are skipped, and the others still get the
                // message.
                BuddyEntry entry = BuddyCache.getByAccount(address, context);
                if (entry == null) {
                    continue;
                }
                long id = insertOutgoing(context, entry, body, type);
                // Looked up again for each recipient, so every forwarded copy gets its own
                // attachment object.
                Attachment attachment = WifiMessage$Sms.getAttachmentByExtId(msgId, context);
                if (attachment != null && (com.xiaomi.channel.common.data.MediaTypeChecker.isAudioType(type)
                        || com.xiaomi.channel.common.data.MediaTypeChecker.isImageType(type))) {
                    // The source attachment's id is cleared before it is stored under the new
                    // message's id.
                    attachment.attachmentId = 0;
                    com.xiaomi.channel.providers.WifiMessage.Att.insertForExtId(id, attachment, context);
                    ResendMessageService.resendMessageById(context, id, true);
                } else {
                    // Sent under the new row's id, so the ack for the forward refers to that row
                    // and not to the original.
                    MLServiceClient.sendChatTextMessage(body, chatAddress(entry), String.valueOf(id),
                            entry.buddyType == CHAT_TYPE_GROUP, true, context);
                }
            }
        } finally {
            // Runs on every exit, including the two early returns inside the try.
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

    /**
     * Index i here pairs with actions[i] in onCreate. onDestroy unregisters the same array.
     */
    private BroadcastReceiver[] receivers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        // An empty account skips the lookup. Either way, a null entry ends the screen just below.
        buddyEntry = TextUtils.isEmpty(account) ? null : BuddyCache.getByAccount(account, this);
        if (buddyEntry == null) {
            // Returning right after finish leaves receivers and messageAdapter null, which
            // onDestroy checks before using them.
            finish();
            return;
        }
        chatType = buddyEntry.buddyType;
        // Marks this buddy's chat as open. onPause sets it back to 0 and onResume restores it.
        currentAccountId = buddyEntry.rowId;
        setContentView(buildContentView());
        audioRecorder = new RecordListener(this, this, uiHandler, buddyEntry);
        setTitle(buddyEntry.getDisplayName());
        new LoadMessagesTask(this).execute();
        // The buddy's row id is passed as the thread to mark read.
        new MarkThreadReadTask(this).execute(new Long[] { Long.valueOf(buddyEntry.rowId) });
        // What came before the chat opened is read now, as what comes while it is open (MessageListChangeListener).
        if (chatType != CHAT_TYPE_GROUP && chatType != 12 && !MiliaoCustomerService.isServiceJid(account)) {
            ChannelApplication.queueTask(new MarkMessagesReadTask(this));
        }
        // The buddy's typing state, incoming voice, phone calls and group-call signals.
        receivers = new BroadcastReceiver[] { new TypingStateReceiver(this), new ComposeMessageAttachmentReceiver(this),
                new GroupVoipPhoneCallReceiver(this), new ComposeVoipMessageReceiver(this) };
        String[] actions = { "com.xiaomi.channel.composing_received", "com.xiaomi.channel.NEW_AUDIO",
                "com.xiaomi.channel.phone_state_received", VoipMsgReceiverService.ACTION_VOIP_MSG_RECEIVED };
        // actions must stay the same length and order as receivers, since each receiver is
        // registered for the action at its index.
        for (int i = 0; i < receivers.length; i++) {
            registerReceiver(receivers[i], new IntentFilter(actions[i]));
        }
    }

    private View buildContentView() {
        ComposeLinearLayout root = new ComposeLinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setOnSizeChangedListener(new ComposeMessageSizeChangedListener(this));
        statusText = new TextView(this);
        root.addView(statusText);
        messageList = new ListView(this);
        // Gives the list the platform list id, so code that looks the list up by that id finds it.
        messageList.setId(android.R.id.list);
        messageList.setOnItemClickListener(new MessageItemClickListener(this));
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id passed is the row id the adapter reports for the pressed row.
                // showMessageMenu treats it as the message id.
                showMessageMenu(id);
                return true;
            }
        });
        // Height 0 with weight 1 makes the list take whatever height the other rows leave.
        // resetPanelWeight puts these values back.
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Shown over the chat while a group call runs (see VoipBarVisibilityRunnable).
        LinearLayout voipBar = new LinearLayout(this);
        voipBar.setId(R.id.voip_operation_bar);
        voipBar.setOrientation(LinearLayout.VERTICAL);
        voipBar.setVisibility(View.GONE);
        LinearLayout voipRow = new LinearLayout(this);
        voipMembersText = new TextView(this);
        voipRow.addView(voipMembersText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        handsFreeText = new TextView(this);
        handsFreeText.setText(R.string.group_voip_handsfree);
        handsFreeText.setOnClickListener(new GroupVoipHandsfreeClickListener(this));
        voipRow.addView(handsFreeText);
        expandVoipText = new TextView(this);
        expandVoipText.setText(R.string.group_voip_expand);
        voipRow.addView(expandVoipText);
        expandImageView = new ImageView(this);
        voipRow.addView(expandImageView);
        voipRow.setOnClickListener(new VoipOperationBarClickListener(this));
        voipBar.addView(voipRow);
        LinearLayout expandContainer = new LinearLayout(this);
        expandContainer.setId(R.id.expand_talk_container);
        expandContainer.setVisibility(View.GONE);
        voipGridView = new GridView(this);
        // Four group-call members per row. The grid and its container both start hidden.
        voipGridView.setNumColumns(4);
        voipGridView.setVisibility(View.GONE);
        voipGridView.setOnItemClickListener(new GroupMemberItemClickListener(this));
        expandContainer.addView(voipGridView);
        voipBar.addView(expandContainer);
        root.addView(voipBar);

        LinearLayout bottom = new LinearLayout(this);
        messageEditor = new EditText(this);
        // The keyboard's action key becomes send, which SendOnEnterListener handles.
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
        // A touch listener instead of a click, so the recording can follow the press from start to
        // release.
        talk.setOnTouchListener(new VoiceTouchListener(this));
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
        audioRecorderRing = newRecorderRing(this);
        panel.addView(audioRecorderRing);
        recordingHintText = new TextView(this);
        panel.addView(recordingHintText);
        panel.setVisibility(View.GONE);
        recordingPanel = panel;
        root.addView(panel);

        LinearLayout actions = new LinearLayout(this);
        smileyButton = new ImageView(this);
        smileyButton.setImageResource(R.drawable.dialog_smiles);
        smileyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSmileyPicker();
            }
        });
        // dp(40) scales with the screen density: 80 px at density 2.0.
        actions.addView(smileyButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        Button attach = new Button(this);
        attach.setText(R.string.attach_more);
        attach.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAttachMenu();
            }
        });
        attachButton = attach;
        actions.addView(attach);
        Button call = new Button(this);
        call.setText(R.string.call);
        voipButton = call;
        voipButton.setOnClickListener(new ComposeMessageVoipClickListener(this));
        actions.addView(voipButton);
        deleteButton = new Button(this);
        deleteButton.setText(R.string.delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new BatchDeleteClickListener(this));
        actions.addView(deleteButton);
        selectAllButton = new Button(this);
        selectAllButton.setText(R.string.select_all);
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(new ToggleModeClickListener(this));
        actions.addView(selectAllButton);
        root.addView(actions);

        // The smileys: animated ones go out at once (SmileyClickListener), the others are typed.
        SmileyPicker picker = (SmileyPicker) getLayoutInflater().inflate(R.layout.compose_smiley_picker, root, false);
        picker.setInputField(messageEditor, false);
        picker.setAnimEnabled(true);
        picker.setListener(new SmileyPanelListener(this));
        picker.setAnimListener(new SmileyClickListener(this));
        smileyPanel = picker;
        root.addView(picker);

        // Covers the screen while the phone is held to the ear during playback.
        proximityMask = new View(this);
        // Fully opaque black, so the mask hides the whole screen while shown.
        proximityMask.setBackgroundColor(0xff000000);
        proximityMask.setVisibility(View.GONE);
        // The frame stacks the mask over the chat. The mask is added second, so it is drawn on
        // top.
        FrameLayout frame = new FrameLayout(this);
        frame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(proximityMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The image loader is resumed here. onPause does not pause it.
        imageLoader.resume();
        inBackground = false;
        if (buddyEntry != null) {
            // Restores the id that onPause cleared, so the chat counts as open again.
            currentAccountId = buddyEntry.rowId;
        }
        // Cleared before refreshing, so a buddy update asked for while paused is applied once.
        if (pendingBuddyRefresh) {
            pendingBuddyRefresh = false;
            refreshBuddyState();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        inBackground = true;
        // 0 means no chat is open, so no chat counts as open while this one is hidden.
        currentAccountId = 0L;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        finished = true;
        // Done first: it also hides the proximity mask and resets the last reading.
        unregisterProximityListenerIfSet();
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                unregisterReceiver(receiver);
            }
        }
        // A null token removes every pending post on the handler, such as the refresh and call-bar
        // runnables.
        uiHandler.removeCallbacksAndMessages(null);
        if (messageAdapter != null) {
            // Once bound, the cursor belongs to the adapter and is handed over through
            // changeCursor. Only a cursor that was never bound is closed here directly.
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
        // A cursor that arrives after the screen began finishing is closed instead of bound, so it
        // is not left open.
        if (isFinishing()) {
            if (messageCursor != null) {
                messageCursor.close();
            }
            return;
        }
        // A full page suggests older rows remain. For example, pageSize 20 with 20 rows gives
        // true, and 13 rows give false.
        boolean hasMore = messageCursor != null && messageCursor.getCount() >= pageSize;
        if (messageAdapter == null) {
            // The adapter is made on the first load only. Later loads swap the cursor into the
            // same adapter.
            messageAdapter = new MessageListAdapter(this, messageCursor, null, buddyEntry, hasMore);
            messageAdapter.setDataSetChangedListener(new MessageListChangeListener(this));
            messageAdapter.setDeleteItemListener(new DeleteMsgItemListener(this));
            messageList.setAdapter(messageAdapter);
            // The scroll listener reads the adapter, so it comes with it.
            messageList.setOnScrollListener(new ComposeScrollListener(this));
            // So does the buddy's status, which redraws the rows: its text shows, and it tells
            // whether the buddy takes video calls.
            ChannelApplication.execute(new ComposeMessageLoadRunnable(this));
        } else {
            messageAdapter.changeCursor(messageCursor);
        }
        // Runs after every bind, including loadMoreMessages, so the list always ends on its newest
        // row.
        scrollToBottom();
    }

    void requeryMessages() {
        new LoadMessagesTask(this).execute();
    }

    /**
     * Grows the page by another DEFAULT_PAGE_SIZE older messages.
     */
    void loadMoreMessages() {
        // Each call adds a page: 20, then 40, then 60. refreshMessageList compares the next load's
        // row count against the new size.
        pageSize += DEFAULT_PAGE_SIZE;
        new LoadMessagesTask(this).execute();
    }

    void scrollToBottom() {
        if (messageAdapter != null) {
            // With no rows this selects -1.
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    void markThreadRead(long threadId) {
        WifiMessage.Threads.refreshUnreadCount(threadId, chatType == CHAT_TYPE_GROUP, appContext);
    }

    void refreshBuddyState() {
        // Looked up again by account. If the buddy is no longer cached, the old entry and title
        // are kept.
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
        // Without force, the details are fetched only when none are held yet.
        if (force || activity.buddyDetail == null) {
            new ComposeMessageActivity$RefreshBuddyInfo(activity).execute(new Void[0]);
        }
    }

    /**
     * The screen got shorter, most often because the keyboard opened: the newest message is kept
     * in sight.
     */
    static void handleSizeChanged(ComposeMessageActivity activity, int w, int h, int oldw, int oldh) {
        // oldh is 0 on the first layout, so only a real shrink of an existing layout scrolls.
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

    void toggleSmileyPicker() {
        SmileyPicker picker = (SmileyPicker) smileyPanel;
        if (picker.isShown()) {
            picker.hide();
        } else {
            picker.show(this);
        }
    }

    private int dp(int value) {
        // The cast truncates: 40 at density 1.5 gives 60, and 25 at 1.5 gives 37.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The volume ring of a talk button's recording panel: its level covers its container image.
     */
    static AudioRecorderRing newRecorderRing(Activity activity) {
        AudioRecorderRing ring = new AudioRecorderRing(activity);
        int size = (int) (80 * activity.getResources().getDisplayMetrics().density);
        ImageView container = new ImageView(activity);
        container.setId(R.id.ringContainerImage);
        container.setImageResource(R.drawable.record_icon_active);
        ring.addView(container, new FrameLayout.LayoutParams(size, size));
        ImageView level = new ImageView(activity);
        level.setId(R.id.ringLevel);
        ring.addView(level, new FrameLayout.LayoutParams(size, size));
        ring.bindDefaultViews();
        return ring;
    }

    /**
     * The other kinds of message and the chat's settings, each sent on by its listener.
     */
    void showAttachMenu() {
        hideKeyboard();
        OpenAppDialog dialog = new OpenAppDialog(this, "t", JIDUtils.getNode(buddyEntry.accountId), "", false);
        // titles[i] labels listeners[i], so both arrays must keep the same length (8) and order.
        int[] titles = { R.string.attach_take_photo, R.string.attach_pick_image, R.string.attach_record_gif,
                R.string.location, R.string.attach_hand_write, R.string.remind, R.string.attach_background,
                R.string.attach_invite };
        View.OnClickListener[] listeners = { new ComposeOptionOneListener(this, dialog),
                new ComposeOptionTwoListener(this, dialog), new ComposeOptionThreeListener(this, dialog),
                new LocationShareClickListener(this, dialog), new HandWriteClickListener(this, dialog),
                new RemindClickListener(this, dialog), new BackgroundSelectClickListener(this, dialog),
                new AttachOptionClickListener(this, dialog) };
        List<Object> items = new ArrayList<Object>();
        // One menu item per title, each calling its paired listener.
        for (int i = 0; i < titles.length; i++) {
            OpenAppMenuItem item = new OpenAppMenuItem();
            item.type = 0;
            item.title = getString(titles[i]);
            item.clickListener = listeners[i];
            items.add(item);
        }
        dialog.updateItems(0, items);
        dialog.show();
    }

    /**
     * Gives the list all the height the bottom panels leave.
     */
    void resetPanelWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageList.getLayoutParams();
        // Restores the values that buildContentView gave the list.
        params.height = 0;
        params.weight = 1f;
        messageList.setLayoutParams(params);
    }

    /**
     * While messages are ticked, or all are (selection mode: the ids kept are the unticked ones),
     * the rows show their boxes and the delete and select-all buttons take the input's place;
     * delete is enabled once it has something to delete.
     */
    void updateSelectionMode() {
        // Selection mode counts even when no id is held, since in that mode the ids held are the
        // unticked ones.
        boolean selecting = messageAdapter != null
                && (messageAdapter.isSelectionMode() || !messageAdapter.getSelectedIds().isEmpty());
        if (selecting) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(!messageAdapter.isSelectionComplete());
            // The input row is hidden while selecting and shown again otherwise.
            bottomView.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }
        // Select-all always follows delete's visibility.
        selectAllButton.setVisibility(deleteButton.getVisibility());
        if (messageAdapter != null) {
            // Avatars are shown exactly while selecting, then every row is redrawn.
            messageAdapter.setShowAvatars(selecting);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A long-pressed message is forwarded to the friends picked (TransmitMessageTask sends it when
     * they come back), or ticked for deletion.
     */
    void showMessageMenu(final long msgId) {
        new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.forward), getString(R.string.delete) },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Stored in the static field before the picker opens, so it is still
                            // there when the picker's result comes back.
                            pendingTransmitId = msgId;
                            startActivityForResult(new Intent(ComposeMessageActivity.this, RecipientsSelectActivity.class),
                                    REQUEST_FORWARD);
                        } else {
                            // Ticks the message directly in the adapter's set, then
                            // updateSelectionMode switches the screen into selecting.
                            messageAdapter.getSelectedIds().add(msgId);
                            updateSelectionMode();
                        }
                    }
                }).show();
    }

    /**
     * Listens to the proximity sensor while a voice message plays.
     */
    void registerProximityListener() {
        SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A device without the sensor registers nothing, and a second call while one listener is
        // registered adds none.
        if (sensor != null && proximityListener == null) {
            proximityListener = new ComposeMessageSensorListener(this);
            manager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void unregisterProximityListenerIfSet() {
        if (proximityListener != null) {
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(proximityListener);
            proximityListener = null;
            // The reading returns to -1 and the mask is hidden, so the next playback starts from
            // no reading.
            lastProximityValue = -1.0f;
            proximityMask.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the requested orientation of owner into activity.requestedOrientation and holds the
     * current one while the talk button is down.
     */
    static void lockOrientation(ComposeMessageActivity activity, Activity owner) {
        activity.requestedOrientation = holdOrientation(owner);
    }

    /**
     * Holds owner at the orientation it shows now, as the compose screens do while their talk
     * button is down; returns the orientation that owner asked for before.
     */
    public static int holdOrientation(Activity owner) {
        // The orientation asked for before is read first, since it is overwritten just below.
        int requested = owner.getRequestedOrientation();
        boolean landscape = owner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // 0 and 1 are the platform's landscape and portrait request values, so the screen stays as
        // it is now shown.
        owner.setRequestedOrientation(landscape ? 0 : 1);
        return requested;
    }

    static void startVoiceRecording(ComposeMessageActivity activity, Activity owner) {
        lockOrientation(activity, owner);
        activity.startVoiceTalk();
    }

    void startVoiceTalk() {
        // Starts only when the recorder is neither recording nor still stopping, so a second press
        // cannot start another recording.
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
        // The bounds are inclusive. For a button at x 100 with width 200, rawX 300 sends and 301
        // cancels.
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
        // Puts back the orientation that lockOrientation saved when the button went down.
        setRequestedOrientation(requestedOrientation);
        recordingPanel.clearAnimation();
    }

    void insertText(String text) {
        // A missing selection reads -1 and is clamped to 0. min and max let a backward selection
        // work. A range replaces the selected text; a caret alone inserts text there.
        int start = Math.max(messageEditor.getSelectionStart(), 0);
        int end = Math.max(messageEditor.getSelectionEnd(), 0);
        messageEditor.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditor.getWindowToken(), 0);
    }

    /**
     * Saves the typed text as an unsent outgoing row and sends it; the list picks the row up
     * through the provider.
     */
    void sendTextMessage() {
        // The text is trimmed first, so whitespace alone sends nothing and leaves the editor as it
        // was.
        String text = messageEditor.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The editor is cleared right away, before the background send runs.
        messageEditor.setText("");
        sendText(text);
    }

    /**
     * Sends the found location, an address or a map link, as a text message.
     */
    static void sendLocation(ComposeMessageActivity activity, String location) {
        // The dialog is dismissed only while it shows and the screen is not finishing.
        if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
        activity.sendText(location);
    }

    private void sendText(final String text) {
        // Read here on the UI thread, so the background send uses the chat as it was when the
        // message was sent.
        final boolean group = chatType == CHAT_TYPE_GROUP;
        final long buddyId = buddyEntry.rowId;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Stores the row as unsent and sends it under the row's id, so the ack marks it sent.
                SmsUtils.sendChatMessage(text, group ? 0L : buddyId, group ? buddyId : 0L, true, appContext);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread once the row is stored and sent, so the reload shows it.
                requeryMessages();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result does nothing, not even for REQUEST_FORWARD, so pendingTransmitId
        // keeps its value.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // Sends the file at the path that takePhoto chose before starting the camera.
                sendAttachment(TYPE_IMAGE, pendingImagePath);
                break;
            case REQUEST_RECORD_GIF:
                sendAttachment(TYPE_GIF, pendingImagePath);
                break;
            case REQUEST_HANDWRITE:
                // The handwriting result brings its own file path in the intent.
                sendAttachment(TYPE_HANDWRITE, data.getStringExtra(HandWriteActivity.extPath));
                break;
            case REQUEST_PICK_IMAGE:
                if (data != null && data.getData() != null) {
                    String[] paths = AttachmentUtil.resolveUriPaths(this, TYPE_IMAGE, data.getData());
                    // Only the first resolved path is sent.
                    if (paths != null && paths.length >= 1) {
                        sendAttachment(TYPE_IMAGE, paths[0]);
                    }
                }
                break;
            case REQUEST_FORWARD:
                new TransmitMessageTask(this, data.getStringArrayExtra(RecipientsSelectActivity.EXTRA_SELECTED_RECIPIENTS)).execute();
                break;
            case REQUEST_INVITE_MEMBERS: {
                String[] ids = data.getStringArrayExtra(RecipientsSelectActivity.EXTRA_SELECTED_RECIPIENTS);
                // An empty pick starts no group.
                if (ids != null && ids.length > 0) {
                    // The buddy of this chat and the picked ones make the new group.
                    List<String> members = new ArrayList<String>();
                    members.add(buddyEntry.accountId);
                    for (String id : ids) {
                        members.add(id);
                    }
                    GroupManager.getInstance(this).showGroupNameDialog(this, members, new ComposeBuddyCallback(this));
                }
                break;
            }
            case REQUEST_SPEECH: {
                // Only the recognizer's first result is inserted.
                ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (results != null && !results.isEmpty()) {
                    insertText(results.get(0));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Queues the file at path for upload and sending as a message of the given type.
     */
    void sendAttachment(int type, String path) {
        // A missing path, or one that is not a regular file, is dropped without a message.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return;
        }
        // Queued, so attachments are uploaded and sent one at a time, in the order they were
        // chosen.
        sendProcessor.enqueue(new SendAttachmentTask(this, type, path, 0, 0, null));
    }

    /**
     * Sends the uploaded attachment as the message msgId. Its row's body names the file and its
     * link, as ResendMessageService writes it, so the row shows the sent picture.
     */
    static int access$8000(ComposeMessageActivity activity, long msgId, int type, Attachment attachment, String link) {
        // For example, location "a.jpg" and link "u" give the body "a.jpg( u )".
        String body = String.format("%s( %s )", attachment.location, link);
        // The body is stored before the network check, so the row names the file even when the
        // send is deferred.
        WifiMessage$Sms.updateBody(msgId, body, activity.appContext);
        int result = activity.messageSender.check();
        // Only SEND_OK sends now. The result is returned either way, for the caller to store.
        if (result == SEND_OK) {
            MLServiceClient.sendAttachmentMessage(body, chatAddress(activity.buddyEntry), String.valueOf(msgId), attachment,
                    type, activity.chatType == CHAT_TYPE_GROUP, true, null, activity.appContext);
        }
        return result;
    }

    /**
     * Sends the stored message msgId again: media go through ResendMessageService, which uploads
     * what is missing; a text message is sent again under its own id.
     */
    static int access$8100(ComposeMessageActivity activity, long msgId, int type, String content) {
        // Checked first, so nothing is resent without an address or a network.
        int result = activity.messageSender.check();
        if (result != SEND_OK) {
            return result;
        }
        if (com.xiaomi.channel.common.data.MediaTypeChecker.isAudioType(type)
                || com.xiaomi.channel.common.data.MediaTypeChecker.isImageType(type)) {
            // Media go to the service with this row's id, and the service uploads whatever is
            // missing.
            ResendMessageService.resendMessageById(activity.appContext, msgId, true);
        } else {
            MLServiceClient.sendChatTextMessage(content, chatAddress(activity.buddyEntry), String.valueOf(msgId),
                    activity.chatType == CHAT_TYPE_GROUP, true, activity.appContext);
        }
        return SEND_OK;
    }

    /**
     * Stores the result of sending message msgId: a sent or queued message waits as unsent for its
     * ack (or the resend service); a lost one is marked failed.
     */
    static void access$9300(ComposeMessageActivity activity, long msgId, int type, int result) {
        // SEND_OK and SEND_QUEUED both leave the row unsent; only SEND_FAILED marks it failed.
        WifiMessage$Sms.updateOutboundStatus(String.valueOf(msgId),
                result == SEND_OK || result == SEND_QUEUED ? WifiMessage$Sms.STATUS_UNSENT : WifiMessage$Sms.STATUS_SMS_FAIL,
                activity.appContext);
    }

    /**
     * A bottom panel closed: once the given delay has let the layout settle, the newest message
     * is brought back into sight.
     */
    static void onPanelClosed(ComposeMessageActivity activity, long delay) {
        // Posted on uiHandler, so onDestroy's cleanup cancels it if the screen closes first.
        activity.uiHandler.postDelayed(new ComposeRefreshRunnable(activity), delay);
    }

    /**
     * Keeps text as the chat's draft; with no text the chat's messages go (see SmsSendTask).
     */
    static void access$12900(ComposeMessageActivity activity, String text) {
        new SmsSendTask(activity, text).execute();
    }

    /**
     * The send failed, or the message waits too long: it is sent again.
     */
    void replyToMessage(MessageItem item) {
        // The message's own id, type and text are passed, so the resend reuses the stored row.
        new ResendMessageTask(this, item.msgId, item.msgType, item.text).execute();
    }

    /**
     * Stores and sends an animated smiley to buddy: the body is the pack's name.
     */
    static void sendSmiley(final Context context, final SmileyPack pack, final BuddyEntry buddy) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The row is stored first, and its id becomes the packet id, so the ack can find
                // it.
                long msgId = insertOutgoing(context, buddy, pack.getName(), TYPE_ANIMEMOJI);
                MLServiceClient.sendSmileyMessage(chatAddress(buddy), String.valueOf(msgId), pack.getName(),
                        buddy.buddyType == CHAT_TYPE_GROUP, true, context);
                return null;
            }
        }.execute();
    }

    /**
     * Opens the picker to start a chat with someone.
     */
    static void startCompose(Context context) {
        Intent intent = new Intent(context, RecipientsSelectActivity.class);
        // Needed because the context may not be an activity, which cannot start one without a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void openWeiboBinding(ComposeMessageActivity activity) {
        SnsBindActivity.start(activity, "SINA_WEIBO");
    }

    void openGroupManager() {
        Intent intent = new Intent(this, GroupManagerActivity.class);
        intent.putExtra(GroupManagerActivity.GROUP_ID_EXTRA, buddyEntry.accountId);
        startActivity(intent);
    }

    /**
     * Picks more people for a group with the buddy of this chat; the buddy cannot be picked again.
     */
    void inviteMembers() {
        Intent intent = new Intent(this, RecipientsSelectActivity.class);
        // The buddy of this chat is passed as the except list, so it cannot be picked a second
        // time.
        intent.putExtra(RecipientsSelectActivity.EXTRA_EXCEPT_LIST, new String[] { buddyEntry.accountId });
        intent.putExtra(RecipientsSelectActivity.EXTRA_SELECTED_TABS, new int[] { 2 });
        intent.putExtra(RecipientsSelectActivity.EXTRA_SELECTED_TAB_MODES, new int[] { RecipientsSelectActivity.MODE_MULTIPLE });
        startActivityForResult(intent, REQUEST_INVITE_MEMBERS);
    }

    /**
     * The camera writes the photo to a file named by the day; the result sends it.
     */
    void takePhoto() {
        // The storage checks come before any path is built, and each failure shows its own toast.
        if (CommonUtils.isSdCardMissing() || CommonUtils.isSdCardShared()) {
            Toast.makeText(appContext, R.string.SDcard_tip_when_send_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtils.isSdCardFull()) {
            Toast.makeText(appContext, R.string.SDcard_tip_is_full_when_take_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is the current time to the second, in the media directory for pictures.
        pendingImagePath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(TYPE_IMAGE),
                DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString() + ".jpg");
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(new File(pendingImagePath)));
        // A device with no handler for the intent gets a toast instead of a failed start.
        if (!CommonUtils.isIntentAvailable(this, intent)) {
            Toast.makeText(this, R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (!CommonUtils.isIntentAvailable(this, intent)) {
            Toast.makeText(this, R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    void recordGif() {
        // Checked in order: storage missing or shared, then full, then no camera. Only when all
        // pass is a path set and the recorder started.
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardShared()) {
            Toast.makeText(appContext, R.string.SDcard_tip_when_take_gif, Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(appContext, R.string.SDcard_tip_is_full_when_gif, Toast.LENGTH_SHORT).show();
        } else if (!getPackageManager().hasSystemFeature("android.hardware.camera")) {
            Toast.makeText(this, R.string.gif_not_support_camera_msg, Toast.LENGTH_SHORT).show();
        } else {
            pendingImagePath = CommonUtils.buildFilePath(MediaTypes.getMediaDirectory(TYPE_IMAGE),
                    DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString() + ".gif");
            // The recorder reads its output path from the shared model.
            GIFDataModel.getInstance().outputPath = pendingImagePath;
            startActivityForResult(new Intent(this, XMGIFRecorderActivity.class), REQUEST_RECORD_GIF);
        }
    }

    /**
     * Help desk and ordinary buddies take input; the notice-only service accounts do not.
     */
    boolean isCustomerServiceAllowed() {
        // Any account that is not customer service passes, and a customer-service account passes
        // only if it is the help desk.
        return !MiliaoCustomerService.isCustomerService(buddyEntry.accountId)
                || MiliaoCustomerService.isHelpDesk(buddyEntry.accountId);
    }

    /**
     * The call button is offered to one-to-one chats with a buddy whose status allows calls.
     */
    void bindVideoButton() {
        // A missing status or a missing voip flag counts as allowed; only an explicit false hides
        // the button.
        boolean callable = chatType != CHAT_TYPE_GROUP && isCustomerServiceAllowed()
                && (userStatus == null || userStatus.voipEnabled == null || userStatus.voipEnabled.booleanValue());
        voipButton.setVisibility(callable ? View.VISIBLE : View.GONE);
        // The status text is only ever set and shown here, never hidden.
        if (!TextUtils.isEmpty(statusSummary)) {
            statusText.setText(statusSummary);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A voice call at once; when the buddy can take video too, a popup offers voice or video.
     */
    void onVoipButtonClick() {
        if (chatType == CHAT_TYPE_GROUP) {
            joinGroupVoip();
        } else if (userStatus != null && Boolean.TRUE.equals(userStatus.videoEnabled)) {
            LinearLayout options = new LinearLayout(this);
            options.setOrientation(LinearLayout.VERTICAL);
            TextView voice = new TextView(this);
            voice.setText(R.string.voip_audio);
            voice.setOnClickListener(new ComposeMessageDismissClickListener(this));
            options.addView(voice);
            TextView video = new TextView(this);
            video.setText(R.string.voip_video);
            video.setOnClickListener(new ComposeMessageClearClickListener(this));
            options.addView(video);
            // The popup is focusable (true), so it takes touches until it is dismissed.
            voipPopup = new PopupWindow(options, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            voipPopup.showAsDropDown(voipButton);
        } else {
            startVoipCall();
        }
    }

    /**
     * A video call costs data: away from wifi it is confirmed first.
     */
    void onVideoButtonClick() {
        if (CommonUtils.isWifiConnected(appContext)) {
            startVideoCall();
        } else {
            new AlertDialog.Builder(this).setMessage(R.string.video_nowifi_hint)
                    .setPositiveButton(R.string.ok_button, new ComposeConfirmClickListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * A one-to-one call while this group's call runs leaves the group call first, when confirmed.
     */
    void startVoipCall() {
        // The confirmation is asked for only while a group call is both chosen and connected.
        if (voipDataModel.groupCall && voipDataModel.inCall) {
            new AlertDialog.Builder(this).setMessage(R.string.gvoip_toggle_voip_mode)
                    .setPositiveButton(R.string.ok_button, new ComposeMessageConfirmClickListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
        } else {
            startAudioCall();
        }
    }

    void startAudioCall() {
        startCall(false);
    }

    void startVideoCall() {
        startCall(true);
    }

    private void startCall(boolean video) {
        Intent intent = new Intent(this, AudioCallActivity.class);
        // The callee is the buddy's account, and this side is always the caller.
        intent.putExtra("buddy_account", buddyEntry.accountId);
        intent.putExtra("is_caller_mode", true);
        intent.putExtra("is_enable_video", video);
        startActivity(intent);
    }

    /**
     * Asks the system recognizer for speech; what it heard goes into the input.
     */
    void startSpeechRecognition() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        if (!CommonUtils.isIntentAvailable(this, intent)) {
            Toast.makeText(this, R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(intent, REQUEST_SPEECH);
        }
    }

    /**
     * Joins the call of this group: a fresh session, then the call bar.
     */
    void joinGroupVoip() {
        // peerId ties the call to this chat. refreshGroupVoipView compares it with the buddy's
        // account.
        voipDataModel.groupCall = true;
        voipDataModel.peerId = buddyEntry.accountId;
        voipDataModel.generateSessionId();
        refreshGroupVoipView();
    }

    /**
     * The media connection is up: the call counts from now.
     */
    void onGroupVoipStarted() {
        voipDataModel.inCall = true;
        // Sets the connected flag and the start time that call durations count from.
        voipDataModel.callStartTime = System.currentTimeMillis();
        refreshGroupVoipView();
    }

    /**
     * Leaves the group call; the call bar goes.
     */
    void dropGroupVoipCall() {
        voipDataModel.inCall = false;
        voipDataModel.groupCall = false;
        // The session and member list are cleared too, so a later join starts with neither.
        voipDataModel.sessionId = null;
        voipDataModel.groupMembers.clear();
        refreshGroupVoipView();
    }

    void refreshGroupVoipView() {
        // The bar shows only when the group call belongs to this chat's account, so another
        // group's call leaves it hidden.
        uiHandler.post(new VoipBarVisibilityRunnable(this, voipDataModel.groupCall
                && TextUtils.equals(voipDataModel.peerId, buddyEntry.accountId)));
        updateVoipViews();
    }

    /**
     * Shows who is in the call.
     */
    void updateVoipViews() {
        StringBuilder names = new StringBuilder();
        for (VoipDataModel.GroupMemeberEntry member : voipDataModel.groupMembers) {
            // Each uid is turned into a Xiaomi JID for the lookup. An uncached member is shown by
            // the raw uid.
            BuddyEntry entry = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(member.uid), appContext);
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(entry != null ? entry.getDisplayName() : member.uid);
        }
        voipMembersText.setText(names.toString());
    }

    /**
     * The relay told the channel of the call ("cinfo"): its media servers are taken and the
     * members shown.
     */
    static void handleConversationInfo(ComposeMessageActivity activity, String info) {
        // Empty info ends the call, just as dropGroupVoipCall does.
        if (TextUtils.isEmpty(info)) {
            activity.dropGroupVoipCall();
            return;
        }
        activity.voipDataModel.resetIpInfo(info);
        activity.refreshGroupVoipView();
    }
}
