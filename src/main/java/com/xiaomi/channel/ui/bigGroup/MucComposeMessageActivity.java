/*
 * Runs a group chat screen. onCreate resolves the group from the intent, builds the views in code,
 * and binds the adapter to the message list MucMessageCache returns for the group. It also
 * registers message, IQ, buddy, connection, broadcast and content listeners, which onDestroy
 * removes again. Sending, resending and paging go through MucMessageProcessor and MucMessageCache,
 * and the list redraws through static callbacks such as onNewMessage and onOldMessagesLoaded.
 * Voice messages use VoiceRecordCallback and the proximity sensor, while the group voice call
 * lives in the shared VoipDataModel that startGroupVoip and quitVoip change.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mobile.xiaomi.media.ValueListener;
import com.loopj.android.image.PendingImageLoader;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.UserStatus;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.openApp.OpenAppMenuItem;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.service.GroupIQFactory;
import com.xiaomi.channel.service.VoipMsgReceiverService;
import com.xiaomi.channel.sixin.VolumeView;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.sync.VoipSessionManager;
import com.xiaomi.channel.ui.ComposeLinearLayout;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.VoipSupportHelper;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The chat screen of a big group. Callers start it with the group's account in "account_name"
 * (see createIntent). The messages shown are the live list that MucMessageCache keeps for the
 * group: stored messages are loaded into it, new ones arrive through its listeners, and older
 * ones are pulled from the server when the list is pulled down.
 * No layout exists for this screen, so its views are made in code.
 */
public class MucComposeMessageActivity extends Activity {
    /**
     * Intent extra that holds the group account. onCreate finishes at once when it is missing or
     * empty.
     */
    static final String EXTRA_ACCOUNT_NAME = "account_name";
    /** Type of a plain text message. */
    static final int TYPE_TEXT = 1;
    /** Outbound status of a message not yet acknowledged by the server. */
    static final int STATUS_UNACKED = 1;

    /** Row id of the group whose chat is open, 0 when none is. */
    static int activeBuddyId = 0;
    /** Id of the message waiting to be forwarded, 0 when none. */
    static long transmitMessageId = 0;
    /** Messages whose thumbnails are being fetched, so a row rebind does not ask again. */
    private static final Set<Long> pendingDownloads = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * context is this activity. appContext is the application context, used for the voice call
     * support check.
     */
    Context context;
    Context appContext;
    String groupId;
    BuddyEntry groupBuddy;
    /**
     * Parsed from the buddy's external ids, or an empty info holding only the group id when there
     * are none.
     */
    BigGroupInfo bigGroupInfo;
    BigGroupApi bigGroupApi;
    /**
     * Copied from the buddy type in onCreate. It is TYPE_EXTENDED for a group that is not stored
     * yet.
     */
    int chatType;
    /**
     * isVoipSupported treats a null status as no voice call support.
     */
    UserStatus userStatus;
    String statusSummary;
    /**
     * The list MucMessageCache returns for the group. The adapter is built on this same reference.
     */
    LinkedList<MucMessage> messageList;
    MucMsgListAdapter messageAdapter;
    /**
     * Used to post view changes from listeners and tasks. onDestroy drops every callback and
     * message still queued on it.
     */
    final Handler uiHandler = new MucMessageHandler(this);
    final PendingImageLoader imageLoader = new PendingImageLoader();
    private MucMessageListenerImpl messageListener;
    private MucIQListenerImpl iqListener;
    private MucBuddyChangeListener buddyListener;
    private ChannelConnStateListener connListener;
    private AttachmentAudioReceiver audioReceiver;
    private PhoneCallReceiver phoneCallReceiver;
    /**
     * Created with the activity, unlike the other receivers, which onCreate creates. All of them
     * are registered in onCreate and unregistered in onDestroy.
     */
    private final VoipMessageReceiver voipMessageReceiver = new VoipMessageReceiver(this);
    private MessageObserver attachmentObserver;
    /** Number of older messages that the last pull brought in. */
    int oldMessageCount;
    boolean skipAutoScroll;
    /**
     * Read by isReady, which holds image loading while it is true, and by onNewMessage, which then
     * skips the scroll for inbound messages.
     */
    boolean scrolling;
    /**
     * Set at the very start of onDestroy, before any listener is removed.
     */
    boolean destroyed;
    /** Set when the group has been cancelled: nothing more can be sent to it. */
    boolean groupCancelled;
    String transmitBody = "";
    /**
     * Taken from the result of request code 7 in onActivityResult.
     */
    String currentBackgroundPath;

    View topBar;
    TextView titleView;
    View chatArea;
    View listContainer;
    PullDownRefreshListView listView;
    View progressView;
    View composeBar;
    EditText inputEditText;
    Button sendButton;
    Button batchDeleteButton;
    View selectionBar;

    // hold-to-talk recording
    VoiceRecordCallback voiceRecorder;
    /**
     * Decides which voice item the menu offers and whether the compose bar takes touches for
     * recording.
     */
    boolean holdToTalkEnabled;
    View voiceButton;
    View recordingPanel;
    View recordingWaitView;
    View recordingTalkView;
    TextView recordingHintView;
    TextView recordCountdownText;
    VolumeView volumeIndicator;
    Vibrator vibrator;
    int savedOrientation;

    // location
    LocationFinder locationFinder;
    LocationCallbackAdapter locationCallback;
    ProgressDialog progressDialog;
    double latitude;
    double longitude;

    /** Last proximity reading, -1 before the first one. */
    float lastProximityValue = -1.0f;
    private ProximitySensorListener proximityListener;

    // group voice call
    VoipDataModel voipDataModel = VoipDataModel.getInstance();
    boolean groupVoipEnabled = true;
    Button handsfreeButton;
    Button expandButton;
    GridView voipMemberGrid;
    TextView voipSummaryView;

    /**
     * The account is the only extra this screen reads. buildIntent is an alias for it.
     */
    public static Intent createIntent(Context context, String account) {
        Intent intent = new Intent(context, MucComposeMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_NAME, account);
        return intent;
    }

    public static Intent buildIntent(Context context, String account) {
        return createIntent(context, account);
    }

    /**
     * Returns 0 after onPause, and the group's row id from onCreate or onResume onward.
     */
    public static int getCurrentBuddyId() {
        return activeBuddyId;
    }

    /**
     * pendingDownloads is a synchronized set, so these two calls may come from different threads.
     * Marking an id that is already present changes nothing.
     */
    static boolean isPending(long msgId) {
        return pendingDownloads.contains(msgId);
    }

    static void markPending(long msgId) {
        pendingDownloads.add(msgId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appContext = getApplicationContext();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        groupId = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        groupBuddy = BuddyCache.getByAccount(groupId, this);
        if (groupBuddy == null) {
            // A group not stored yet, e.g. one just joined: its entry is fetched below.
            groupBuddy = new BuddyEntry();
            groupBuddy.accountId = groupId;
            groupBuddy.buddyType = BuddyEntry.TYPE_EXTENDED;
        }
        // Without external ids the info starts empty except for the group id. Otherwise it is
        // parsed from that string.
        if (TextUtils.isEmpty(groupBuddy.getExternalIds())) {
            bigGroupInfo = new BigGroupInfo();
            bigGroupInfo.setGroupId(groupId);
        } else {
            bigGroupInfo = new BigGroupInfo(groupBuddy.getExternalIds());
        }
        chatType = groupBuddy.buddyType;
        // Marks this group as the one on screen even before onResume runs.
        activeBuddyId = (int) groupBuddy.rowId;
        // The views must exist before the adapter is set and before refreshGroupInfo, because both
        // use listView, composeBar and titleView.
        setContentView(buildContentView());

        messageList = MucMessageCache.getInstance().getMessages(groupId);
        MucMessageCache.GroupStatus status = MucMessageCache.getInstance().getGroupStatus(groupId);
        // The adapter gets the buddy, the group's history-ended flag, and the same list object the
        // cache holds.
        messageAdapter = new MucMsgListAdapter(this, null, null, groupBuddy, status.isHistoryEnded(), messageList);
        listView.setAdapter(messageAdapter);
        voiceRecorder = new VoiceRecordCallback(this, this, uiHandler, groupBuddy);

        messageListener = new MucMessageListenerImpl(this);
        iqListener = new MucIQListenerImpl(this);
        // Listeners are keyed by group id, so the removal in onDestroy must use this same groupId.
        MucMessageCache.getInstance().addMessageListener(groupId, messageListener);
        MucMessageCache.getInstance().addIQListener(groupId, iqListener);
        buddyListener = new MucBuddyChangeListener(this);
        BuddyCache.addListener(buddyListener);
        connListener = new ChannelConnStateListener(this);
        XMPushBroadcastReceiver.addConnListener(connListener);
        audioReceiver = new AttachmentAudioReceiver(this);
        registerReceiver(audioReceiver, new IntentFilter("com.xiaomi.channel.MUC_NEW_AUDIO"));
        phoneCallReceiver = new PhoneCallReceiver(this);
        registerReceiver(phoneCallReceiver, new IntentFilter("com.xiaomi.channel.phone_state_received"));
        registerReceiver(voipMessageReceiver, new IntentFilter(VoipMsgReceiverService.ACTION_VOIP_MSG_RECEIVED));
        // Attachment rows change while their files download: the rows show the progress.
        attachmentObserver = new MessageObserver(this, uiHandler);
        getContentResolver().registerContentObserver(WifiMessage$Sms.ATTACHMENT_URI, true, attachmentObserver);

        // refreshGroupInfo runs before any data loads, so the title may first show the bare group
        // id. A group with no stored row (rowId <= 0) is also fetched after the stored messages
        // start loading.
        refreshGroupInfo();
        new LoadMessagesTask(this).execute();
        if (groupBuddy.rowId <= 0) {
            new GroupLoadTask(this).execute();
        }
    }

    /**
     * Builds, from top to bottom: the title bar, the hidden group call bar, the hidden joining
     * bar, the message list taking the spare height, the hidden recording panel, the compose bar
     * and the hidden selection bar. Views that later methods change are kept in fields.
     */
    private View buildContentView() {
        ComposeLinearLayout root = new ComposeLinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Size changes of the root reach onSizeChanged, which keeps the newest message in view
        // when the height shrinks.
        root.setOnSizeChangedListener(new SizeChangedForwarder(this));

        LinearLayout top = new LinearLayout(this);
        Button back = new Button(this);
        back.setText(R.string.muc_back);
        back.setOnClickListener(new FinishClickListener(this));
        top.addView(back);
        titleView = new TextView(this);
        titleView.setOnClickListener(new OpenGroupSettingListener(this));
        // Zero width with weight 1 lets the title fill the space between the back button, the
        // progress bar and the call button.
        top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ProgressBar progress = new ProgressBar(this);
        progress.setVisibility(View.GONE);
        progressView = progress;
        top.addView(progress);
        Button voip = new Button(this);
        voip.setText(R.string.group_voip_join);
        voip.setOnClickListener(new VoipClickListener(this));
        top.addView(voip);
        topBar = top;
        root.addView(top);

        // The group call bar: the members in the call and the call's buttons.
        LinearLayout voipBar = new LinearLayout(this);
        voipBar.setId(R.id.voip_operation_bar);
        voipBar.setOrientation(LinearLayout.VERTICAL);
        voipSummaryView = new TextView(this);
        voipSummaryView.setOnClickListener(new VoipOperationBarClickListener(this));
        voipBar.addView(voipSummaryView);
        voipMemberGrid = new GridView(this);
        voipMemberGrid.setNumColumns(4);
        voipMemberGrid.setOnItemClickListener(new MemberItemClickListener(this));
        voipMemberGrid.setVisibility(View.GONE);
        // The member grid takes the call bar's spare height through a zero height with weight 1.
        voipBar.addView(voipMemberGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout expandContainer = new LinearLayout(this);
        expandContainer.setId(R.id.expand_talk_container);
        expandContainer.setVisibility(View.GONE);
        voipBar.addView(expandContainer);
        LinearLayout voipButtons = new LinearLayout(this);
        handsfreeButton = new Button(this);
        handsfreeButton.setText(R.string.group_voip_handsfree);
        handsfreeButton.setOnClickListener(new HandsfreeClickListener(this));
        voipButtons.addView(handsfreeButton);
        expandButton = new Button(this);
        expandButton.setText(R.string.group_voip_expand);
        expandButton.setOnClickListener(new VoipOperationBarClickListener(this));
        voipButtons.addView(expandButton);
        voipBar.addView(voipButtons);
        voipBar.setVisibility(View.GONE);
        root.addView(voipBar);

        TextView joining = new TextView(this);
        joining.setId(R.id.joining_channel_bar);
        joining.setVisibility(View.GONE);
        root.addView(joining);

        FrameLayout listFrame = new FrameLayout(this);
        listView = new PullDownRefreshListView(this);
        listView.setId(android.R.id.list);
        // Pull-down refresh, scroll state and row clicks each have their own listener. Scrolling
        // feeds the scrolling flag, and pull-down asks for older messages.
        listView.setRefreshListener(new PullRefreshCallback(this));
        listView.setOnScrollListener(new MessageListScrollListener(this));
        listView.setOnItemClickListener(new MucMessageItemClickListener(this));
        listFrame.addView(listView);
        listContainer = listFrame;
        chatArea = listFrame;
        // The list frame takes all height left over by the fixed bars, because it has a zero
        // height with weight 1.
        root.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Shown while recording: the waiting hint, then the volume and the status texts.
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
        LinearLayout talk = new LinearLayout(this);
        talk.setOrientation(LinearLayout.VERTICAL);
        volumeIndicator = new VolumeView(this);
        talk.addView(volumeIndicator);
        recordCountdownText = new TextView(this);
        talk.addView(recordCountdownText);
        recordingTalkView = talk;
        panel.addView(talk);
        recordingHintView = new TextView(this);
        panel.addView(recordingHintView);
        panel.setVisibility(View.GONE);
        recordingPanel = panel;
        root.addView(panel);

        LinearLayout bottom = new LinearLayout(this);
        Button more = new Button(this);
        more.setText(R.string.muc_more);
        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        bottom.addView(more);
        inputEditText = new EditText(this);
        // The keyboard shows a send action, which SendOnEditorActionListener handles.
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEditText.setOnEditorActionListener(new SendOnEditorActionListener(this));
        bottom.addView(inputEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView talkButton = new TextView(this);
        talkButton.setText(R.string.pls_talk);
        talkButton.setOnTouchListener(new VoiceTouchListener(this));
        voiceButton = talkButton;
        bottom.addView(talkButton);
        sendButton = new Button(this);
        sendButton.setText(R.string.send_sms);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The input is cleared even when sendTextMessage returned early on blank text.
                sendTextMessage();
                clearInput();
            }
        });
        bottom.addView(sendButton);
        composeBar = bottom;
        root.addView(bottom);

        // Shown instead of the compose bar while messages are being selected.
        LinearLayout selection = new LinearLayout(this);
        Button selectAll = new Button(this);
        selectAll.setText(R.string.select_all);
        selectAll.setOnClickListener(new ToggleSelectClickListener(this));
        selection.addView(selectAll);
        batchDeleteButton = new Button(this);
        batchDeleteButton.setText(R.string.delete);
        batchDeleteButton.setOnClickListener(new DeleteClickListener(this));
        selection.addView(batchDeleteButton);
        selection.setVisibility(View.GONE);
        selectionBar = selection;
        root.addView(selection);
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The id is set again because onPause cleared it. registerProximityListener does nothing
        // when a listener is already registered.
        activeBuddyId = (int) groupBuddy.rowId;
        new BackgroundLoadTask(this).execute(Long.valueOf(groupBuddy.rowId));
        registerProximityListener();
    }

    @Override
    protected void onPause() {
        // The screen stops counting as the active chat before the sensor is released and any
        // playing audio is stopped.
        activeBuddyId = 0;
        unregisterProximityListener();
        if (messageAdapter != null) {
            messageAdapter.stopPlayingIfActive();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // messageListener is non-null only when onCreate got past the empty-group check, so this
        // one test guards every unregister. unregisterReceiver throws for a receiver that was
        // never registered.
        if (messageListener != null) {
            MucMessageCache.getInstance().removeMessageListener(groupId, messageListener);
            MucMessageCache.getInstance().removeIQListener(groupId, iqListener);
            BuddyCache.removeListener(buddyListener);
            XMPushBroadcastReceiver.removeConnListener(connListener);
            unregisterReceiver(audioReceiver);
            unregisterReceiver(phoneCallReceiver);
            unregisterReceiver(voipMessageReceiver);
            getContentResolver().unregisterContentObserver(attachmentObserver);
            // The group's cached messages replace its stored ones, so they are there next time.
            MucMessageProcessor.getInstance(this).sendTalkingBroadcast(groupId);
        }
        // A null token removes every callback and message queued on the handler.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 7) {
            currentBackgroundPath = data.getStringExtra("extra_background_current_used_path");
        }
    }

    PendingImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Images load while the list stands still.
     */
    boolean isReady() {
        return !scrolling;
    }

    /**
     * Reads the stored messages of the group into the cache again.
     */
    void reloadMessages() {
        new LoadMessagesTask(this).execute();
    }

    /**
     * The stored messages do not reach the group's last sequence: the group is pulled again from
     * its last sequence, and the result replaces the cached list.
     */
    void reloadGroupMessages() {
        // The pulling-new flag is set before the IQ is posted. The pull starts from the last
        // message sequence recorded in bigGroupInfo.
        MucMessageCache.getInstance().getGroupStatus(groupId).setPullingNew(true);
        MucMessageProcessor.getInstance(context).postGroupIq(groupId, GroupIQFactory.ACTION_TYPE.start,
                bigGroupInfo.getLastMsgSeq());
    }

    /**
     * Starts pulling the messages older than the first one shown, unless a pull is on its way or
     * the history has ended.
     */
    void loadOlderMessages() {
        MucMessageCache.GroupStatus status = MucMessageCache.getInstance().getGroupStatus(groupId);
        if (status.isPullingOld() || status.isHistoryEnded()) {
            return;
        }
        // The flag is set before the task starts, so a second pull-down during this one returns at
        // the check above.
        status.setPullingOld(true);
        new PullOldMessagesTask(this).execute();
    }

    /**
     * A touch scroll that starts at the top of the list asks for older messages.
     */
    void loadMoreMessages() {
        // Older messages are asked for only when the first row is the top of the list.
        if (listView.getFirstVisiblePosition() == 0) {
            loadOlderMessages();
        }
    }

    void scrollToBottom() {
        // Posting to the list runs the scroll after work already queued on the main thread, such
        // as the layout that follows notifyDataSetChanged.
        listView.post(new ScrollToEndRunnable(this));
    }

    static void setLoadingVisible(MucComposeMessageActivity activity, boolean visible) {
        activity.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The cached list changed; the refresh indicator goes away and the rows are drawn again.
     */
    static void setRefreshing(MucComposeMessageActivity activity, boolean refreshing) {
        setLoadingVisible(activity, refreshing);
        activity.messageAdapter.notifyDataSetChanged();
    }

    /**
     * A message was added to the group's list: the list shows it and scrolls to it.
     */
    static void onNewMessage(MucComposeMessageActivity activity, MucMessage message) {
        activity.messageAdapter.notifyDataSetChanged();
        // Outbound messages always scroll to the bottom. An inbound one does so only when the user
        // is not scrolling, so reading older rows is not interrupted.
        if (!message.isInbound() || !activity.scrolling) {
            activity.scrollToBottom();
        }
    }

    /**
     * Older messages arrived (or the stored ones were read): the count tells the handler where
     * the previous first row now stands.
     */
    static void onOldMessagesLoaded(MucComposeMessageActivity activity, List messages) {
        // A null list counts as 0. For example, 20 older messages set oldMessageCount to 20.
        activity.oldMessageCount = messages == null ? 0 : messages.size();
        // The adapter is told whether the history has ended, so it can stop offering more history.
        activity.messageAdapter.setHistoryExhausted(
                MucMessageCache.getInstance().getGroupStatus(activity.groupId).isHistoryEnded());
        activity.messageAdapter.notifyDataSetChanged();
    }

    /**
     * The group was cancelled: its messages stay readable but nothing more can be sent.
     */
    void refreshViews() {
        // The flag stays set, so later calls to isComposeBarEnabled keep the compose bar hidden.
        groupCancelled = true;
        composeBar.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
        // one in the group's call is asked to leave the call and the screen with the group
        if (voipDataModel.inCall && voipDataModel.groupCall) {
            confirmLeavingCall(R.string.confirm_exit, new ExitDialogPositiveListener(this));
        }
    }

    /**
     * Shows the group's name and whether the user may write in it.
     */
    void refreshGroupInfo() {
        updateTitleBar();
        composeBar.setVisibility(isComposeBarEnabled() ? View.VISIBLE : View.GONE);
        messageAdapter.notifyDataSetChanged();
    }

    void updateTitleBar() {
        // The name falls back from the buddy nickname to the group name, then to the group id. A
        // positive member count is appended, so a group named Team with 12 members shows
        // "Team(12)", and a count of 0 adds nothing.
        String name = groupBuddy.nickname;
        if (TextUtils.isEmpty(name)) {
            name = bigGroupInfo.getGroupName();
        }
        if (TextUtils.isEmpty(name)) {
            name = groupId;
        }
        if (bigGroupInfo.getMemberCount() > 0) {
            name = name + "(" + bigGroupInfo.getMemberCount() + ")";
        }
        titleView.setText(name);
    }

    /**
     * Writing needs a live group of which the user is a member; privilege 1 marks a visitor who may
     * only ask to join.
     */
    boolean isComposeBarEnabled() {
        return !groupCancelled && !bigGroupInfo.getPrivileges().contains(1);
    }

    /**
     * Stores the fetched group entry, as the group's buddy row.
     */
    void setPrefObject(BuddyEntry entry) {
        if (entry != null) {
            // A null entry stores nothing. Otherwise the single entry is wrapped in a list for the
            // bulk insert.
            List<BuddyEntry> entries = new ArrayList<BuddyEntry>();
            entries.add(entry);
            WifiMessage$Buddy.bulkInsertEntries(context, entries, false);
        }
    }

    /**
     * Sends the typed text to the group.
     */
    void sendTextMessage() {
        // Leading and trailing spaces are trimmed, so a message of only spaces is never sent.
        String text = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        sendText(text);
    }

    void clearInput() {
        inputEditText.setText("");
    }

    /**
     * Sends the found location, an address or a map link, as a text message.
     */
    static void sendLocationText(MucComposeMessageActivity activity, String location) {
        // The location progress dialog is dismissed only while it shows and the activity is not
        // finishing. The text is sent in either case.
        if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }
        activity.sendText(location);
    }

    /**
     * A new outgoing message stays unacknowledged until the server's "sent" reply gives it its
     * sequence; the processor caches it, which shows it in the list, and sends it.
     */
    private void sendText(String text) {
        MucMessage message = new MucMessage();
        message.setBody(text);
        // The sender is the signed-in user's id. Both the recipient and the group id are the group
        // account, and the send time comes from the local clock.
        message.setFromId(XiaoMiAccount.getInstance(this).getUserId());
        message.setToId(groupId);
        message.setGroupId(groupId);
        message.setInbound(false);
        message.setOutboundStatus(STATUS_UNACKED);
        message.setMessageType(TYPE_TEXT);
        message.setSendTime(System.currentTimeMillis());
        MucMessageProcessor.getInstance(this).postSendMessage(message);
    }

    /**
     * The resend button of a message that got no acknowledgement sends it again.
     */
    void handleMessageClick(MucMessage message) {
        // Only an outbound message still unacknowledged is resent. The same object is posted again
        // with a new send time, and any other click does nothing.
        if (!message.isInbound() && message.getOutboundStatus() == STATUS_UNACKED) {
            message.setSendTime(System.currentTimeMillis());
            MucMessageProcessor.getInstance(this).postSendMessage(message);
            messageAdapter.notifyDataSetChanged();
        }
    }

    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    /**
     * The screen got shorter, most often because the keyboard opened: the newest message is kept
     * in sight.
     */
    void onSizeChanged(int w, int h, int oldw, int oldh) {
        // oldh is 0 on the first layout, which is skipped. A height going from 1200 to 700 scrolls
        // down; going from 700 back to 1200 does not.
        if (oldh > 0 && h < oldh) {
            scrollToBottom();
        }
    }

    /**
     * In selection mode the selection bar replaces the compose bar; delete is enabled once
     * something is selected.
     */
    void updateSelectionState() {
        if (messageAdapter.isSelectMode()) {
            selectionBar.setVisibility(View.VISIBLE);
            // Delete stays disabled while nothing is selected. Leaving selection mode re-enables
            // it and brings back the compose bar only if the user may write.
            batchDeleteButton.setEnabled(!messageAdapter.getSelectedIds().isEmpty());
            composeBar.setVisibility(View.GONE);
        } else {
            selectionBar.setVisibility(View.GONE);
            batchDeleteButton.setEnabled(true);
            composeBar.setVisibility(isComposeBarEnabled() ? View.VISIBLE : View.GONE);
        }
        messageAdapter.notifyDataSetChanged();
    }

    void openNameCard() {
        Intent intent = new Intent(this, NameCardActivity.class);
        // Opens the card of the signed-in user, not of a group member.
        intent.putExtra("account", XiaoMiAccount.getInstance(this).getUserId());
        startActivity(intent);
    }

    void openGroupSettings() {
        hideSoftInput();
        Intent intent = new Intent(this, GroupSettingActivity.class);
        // The group account is passed under the key "group_Id". The keyboard is hidden first so it
        // does not stay open over the next screen.
        intent.putExtra("group_Id", groupId);
        startActivity(intent);
    }

    /**
     * The members of the group.
     */
    void openTargetSettings() {
        Intent intent = new Intent(this, BigGroupMemberActivity.class);
        intent.putExtra("big_group_id", groupId);
        startActivity(intent);
    }

    /**
     * The screen's menu: reminders, handwriting, location, voice, background, the user's card,
     * the group's settings and members.
     */
    void showMoreMenu() {
        hideSoftInput();
        // The dialog is created before the items, because every item's listener is given it.
        OpenAppDialog dialog = new OpenAppDialog(this, "g", JIDUtils.getNode(groupId), "", false);
        List<Object> items = new ArrayList<Object>();
        items.add(menuItem(R.string.remind, new RemindClickListener(this, dialog)));
        items.add(menuItem(R.string.muc_hand_write, new HandWriteClickListener(this, dialog)));
        items.add(menuItem(R.string.location, new LocationClickListener(this, dialog)));
        // The voice item's title and listener both depend on holdToTalkEnabled.
        items.add(menuItem(holdToTalkEnabled ? R.string.pls_talk : R.string.muc_hold_to_talk,
                holdToTalkEnabled ? new ToggleClickListener(this, dialog) : new AudioRecordClickListener(this, dialog)));
        items.add(menuItem(R.string.group_setting_set_background, new BackgroundSelectClickListener(this, dialog)));
        items.add(menuItem(R.string.name_card, new OpenMenuClickListener(this, dialog)));
        items.add(menuItem(R.string.muc_group_settings, new SecondActionClickListener(this, dialog)));
        items.add(menuItem(R.string.muc_group_members, new ThirdActionClickListener(this, dialog)));
        dialog.updateItems(0, items);
        dialog.show();
    }

    private OpenAppMenuItem menuItem(int titleRes, View.OnClickListener listener) {
        OpenAppMenuItem item = new OpenAppMenuItem();
        item.type = 0;
        item.title = getString(titleRes);
        item.clickListener = listener;
        return item;
    }

    void finishChat() {
        finish();
    }

    /**
     * Leaving the screen during the group's call asks first, and quitting ends the call.
     */
    @Override
    public void onBackPressed() {
        if (voipDataModel.inCall && voipDataModel.groupCall) {
            confirmLeavingCall(R.string.group_voip_quit_confirm, new QuitDialogListener(this));
        } else {
            finishChat();
        }
    }

    /** Asks with that message whether to leave the group's call; yes goes to the listener. */
    private void confirmLeavingCall(int message, DialogInterface.OnClickListener yes) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok_button, yes)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Leaves the group chat screen after the group has been left.
     */
    void exitGroup() {
        // The group's cached messages are trimmed before the screen closes.
        MucMessageCache.getInstance().trimMessages(groupId, true);
        finish();
    }

    // ---- voice messages ----

    void beforeRecord() {
        // Playback stops before recording, and the screen stays on until afterRecord clears the
        // flag, so the two calls belong together.
        messageAdapter.stopPlayingIfActive();
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void afterRecord() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void clearRecordState() {
        recordCountdownText.setText("");
        recordingHintView.setText("");
        volumeIndicator.setVolume(0);
    }

    /**
     * Saves the requested orientation into savedOrientation and holds the current one while the
     * talk button is down.
     */
    void lockOrientation(Activity owner) {
        savedOrientation = com.xiaomi.channel.ui.ComposeMessageActivity.holdOrientation(owner);
    }

    static void touchDown(MucComposeMessageActivity activity, Activity owner) {
        activity.lockOrientation(owner);
    }

    /**
     * Everywhere outside the talk button is the cancel area.
     */
    boolean isInCancelArea(int rawX, int rawY) {
        int[] location = new int[2];
        voiceButton.getLocationOnScreen(location);
        // A touch exactly on an edge counts as inside. For a button at x 100 with width 200, rawX
        // from 100 to 300 is inside and 301 is in the cancel area.
        return rawX < location[0] || rawX > location[0] + voiceButton.getWidth()
                || rawY < location[1] || rawY > location[1] + voiceButton.getHeight();
    }

    void onVoiceTouchMove(int rawX, int rawY) {
        recordingHintView.setText(isInCancelArea(rawX, rawY) ? R.string.recording_release_cancel_hint : R.string.pls_talk);
    }

    void startVoiceRecord() {
        // Recording starts only when none is running and the last one has fully stopped. The
        // cancel flag is cleared so a cancel from an earlier recording does not drop this one.
        if (!voiceRecorder.isRecording() && voiceRecorder.isStopped()) {
            voiceRecorder.setCancelled(false);
            voiceRecorder.startRecording(voiceRecorder.getRecordFilePath());
        }
    }

    void stopVoiceRecord() {
        voiceRecorder.stopRecording(false);
    }

    /**
     * From the menu: the talk button becomes a hold-to-talk button for the whole compose bar.
     */
    void startVoiceRecording() {
        holdToTalkEnabled = true;
        // The whole compose bar now receives the touches that drive recording. stopHoldToTalk
        // removes this listener again.
        composeBar.setOnTouchListener(new MucTouchListener(this));
        recordingHintView.setText(R.string.pls_talk);
    }

    void stopHoldToTalk() {
        holdToTalkEnabled = false;
        composeBar.setOnTouchListener(null);
        // A recording still running when hold-to-talk is turned off is stopped.
        if (voiceRecorder.isRecording()) {
            voiceRecorder.stopRecording(false);
        }
    }

    void onAudioPlaying() {
        registerProximityListener();
    }

    void onAudioPlayStopped() {
        getWindow().clearFlags(1024);
        topBar.setVisibility(View.VISIBLE);
    }

    void registerProximityListener() {
        SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Only one listener is registered at a time. A device with no proximity sensor gets none.
        if (sensor != null && proximityListener == null) {
            proximityListener = new ProximitySensorListener(this);
            manager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void unregisterProximityListener() {
        if (proximityListener != null) {
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(proximityListener);
            proximityListener = null;
            // The last reading goes back to -1, so the next registration starts as if no value had
            // been read.
            lastProximityValue = -1.0f;
        }
    }

    // ---- group voice call ----

    boolean isVoipSupported() {
        // Needs device support and a user status whose voipEnabled is a non-null true.
        return VoipSupportHelper.canUseVoip(appContext) && userStatus != null && userStatus.voipEnabled != null
                && userStatus.voipEnabled.booleanValue();
    }

    /**
     * Asks the relay manager for the group's channel; the answer comes as a "cinfo" broadcast.
     */
    void joinGroupVoip() {
        // The model is marked as a group call with this group as peer and a new session id before
        // the channel request. The joining bar shows until onNewChannelResponse or quitVoip hides
        // it.
        voipDataModel.groupCall = true;
        voipDataModel.peerId = groupBuddy.accountId;
        voipDataModel.generateSessionId();
        uiHandler.post(new JoiningBarVisibilityRunnable(this, true));
        new RequestChannelTask(this).execute();
    }

    /**
     * The relay manager answered with the channel: the media engine connects to it.
     */
    void onNewChannelResponse(String channelInfo) {
        uiHandler.post(new JoiningBarVisibilityRunnable(this, false));
        startGroupVoip(channelInfo, null, null);
    }

    void startGroupVoip(String channelInfo, String codecs, String extra) {
        // An empty channel answer means the call cannot start, so the call state is reset through
        // quitVoip.
        if (TextUtils.isEmpty(channelInfo)) {
            quitVoip();
            return;
        }
        // Only the part after the first ";{" is parsed, keeping the brace, so "x;{...}" yields
        // "{...}". Without ";{", indexOf gives -1, the start index becomes 0, and the whole string
        // is parsed.
        voipDataModel.relaySession = VoipSessionManager.parseCreateChannelResponse(channelInfo.substring(channelInfo.indexOf(";{") + 1));
        voipDataModel.inCall = true;
        // The call counts as started from here; the start time comes from the local clock.
        voipDataModel.callStartTime = System.currentTimeMillis();
        // Media status and relay events now reach this screen. The codec comes from codecs, which
        // is null when the call starts from a channel response.
        AudioCallUtils.setMediaListeners(new XMOnMediaConnectionStatusListener(this), new MediaRelayListener(this));
        AudioCallUtils.configureCodec(AudioCallUtils.codecFor(codecs), false);
        refreshVoipViews();
    }

    void onGroupVoipConnected() {
        voipDataModel.enterGroupCallState();
        // The model enters the group call state before RelayQueryTask runs.
        new RelayQueryTask(this).execute();
    }

    void showGroupVoip() {
        refreshVoipViews();
    }

    /**
     * The user is in the call of another group: leaving it for this one is confirmed first.
     */
    void confirmSwitchGroupVoip() {
        new AlertDialog.Builder(this).setMessage(R.string.gvoip_toggle_voip_mode)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The current call is left first, so its session and flags are reset
                        // before joinGroupVoip sets them for this group.
                        quitVoip();
                        joinGroupVoip();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    void startVoipCall() {
        joinGroupVoip();
    }

    void quitGroupVoip() {
        quitVoip();
    }

    /**
     * Leaves the call: this device's relay session is removed and the call bar hidden.
     */
    void quitVoip() {
        // The relay update and the end of the call run only when a session exists. The flags and
        // both bars are reset in every case.
        if (voipDataModel.hasSession()) {
            new RelaySessionUpdateTask(this).execute();
            AudioCallUtils.endCallIfActive();
        }
        voipDataModel.inCall = false;
        voipDataModel.groupCall = false;
        uiHandler.post(new JoiningBarVisibilityRunnable(this, false));
        uiHandler.post(new VoipBarVisibilityRunnable(this, false));
    }

    void refreshVoipViews() {
        // The bar shows only while the model is in a call that is a group call; the summary text
        // is rebuilt either way.
        uiHandler.post(new VoipBarVisibilityRunnable(this, voipDataModel.inCall && voipDataModel.groupCall));
        updateVoipViews();
    }

    /**
     * Shows who is in the call, by the names of the user's buddies and else by the nicknames in the
     * group.
     */
    void updateVoipViews() {
        StringBuilder names = new StringBuilder();
        // Each member is named by the buddy's display name, else by the nickname in the group,
        // else by the raw uid. Names are joined with ", ", so two members give "A, B".
        for (VoipDataModel.GroupMemeberEntry member : voipDataModel.groupMembers) {
            BuddyEntry entry = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(member.uid), this);
            GroupMember inGroup = bigGroupInfo.getMember(member.uid);
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(entry != null ? entry.getDisplayName() : inGroup != null ? inGroup.getNick() : member.uid);
        }
        voipSummaryView.setText(names.toString());
    }

    /**
     * After the push channel reconnects, the call's member list is asked for again.
     */
    void updateVoipConnection(boolean connected) {
        // Nothing is queried on a disconnect or when no group call is active.
        if (connected && voipDataModel.inCall && voipDataModel.groupCall) {
            new RelayQueryTask(this).execute();
        }
    }

    /**
     * Marks the group's thread read, off the main thread.
     */
    static void clearThreads(MucComposeMessageActivity activity, long threadId) {
        new ClearThreadsRunnable(activity).run();
    }

    /**
     * Receives media connection status codes and moves the handling onto the UI thread.
     */
    static class XMOnMediaConnectionStatusListener implements ValueListener {
        final MucComposeMessageActivity activity;

        XMOnMediaConnectionStatusListener(MucComposeMessageActivity activity) {
            this.activity = activity;
        }

        /**
         * The status code, uiHandler and two runnables, one for a connected media link and one for
         * a failed one, are handed to the shared helper.
         */
        public void onValue(int statusCode) {
            com.xiaomi.channel.ui.ComposeMessageActivity$XMOnMediaConnectionStatusListener.post(this.activity.uiHandler,
                    statusCode, new MediaConnectedRunnable(this), new MediaConnectFailedRunnable(this));
        }
    }
}
