/*
 * Runs the bump chat screen with one partner. onCreate loads the buddy from the store, builds
 * every view in code, stores or fetches the opening line, and queries the messages. onResume and
 * onPause register and unregister the audio broadcast receivers and set or clear the static
 * currentBuddyId. Every refresh goes through requeryMessages, which swaps a fresh cursor into
 * PPLComposeAdapter and recomputes the guide step that gates the name-card button. Recording is
 * run by ComposeVoiceCallSession and the touch listeners, which call back into lockOrientation,
 * updateCancelHint, the hit tests and onRecordingFinished. Static helpers take the activity or a
 * Context as a parameter.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.ActionParams;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.sixin.VolumeView;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The bump chat with one partner: voice messages, system tips and the partner's opening line
 * (type 28), newest at the bottom. Callers start it with the buddy's row id in
 * "buddyIdFromIntent"; "voice_url" may carry the partner's voice sign from the bump.
 * No layout exists for this screen, so its views are made in code.
 */
public class PPLComposeActivity extends Activity {
    /**
     * Long extra holding the buddy's row id; a missing extra or 0 makes onCreate skip the lookup
     * and finish at once.
     */
    static final String EXTRA_BUDDY_ID = "buddyIdFromIntent";
    /**
     * When true, the hint panel above the talk bar is visible from the start.
     */
    static final String EXTRA_FIRST_PENG = "isFirstPeng";
    static final String EXTRA_VOICE_URL = "voice_url";
    /**
     * Step by which the query limit grows per page, and also the row count at which the adapter is
     * told more rows may exist.
     */
    static final int PAGE_SIZE = 20;
    /** Context menu item that reports a message. */
    static final int MENU_REPORT = 1;
    /** Guide step from which the partner's name card may be seen. */
    static final int FULL_GUIDE_STEP = 6;

    /** Bump messages of one buddy: voice, system tips, exchange requests and the opening line. */
    static final String SELECTION = "sender_id = ? AND (type = 23 OR type = 25 OR type = 26 OR type = 28)";
    /**
     * Columns in the order the list reads them: 0 body, 1 direction, 3 status, 6 time, 8 id and
     * 9 type.
     */
    static final String[] PROJECTION = new String[] { "body", "is_inbound", "is_read", "outbound_status",
            "sender_id", "received_time", "sent_time", "sender_sms_id", "_id", "type" };

    /** Row id of the buddy whose bump chat is open, 0 when none is. */
    public static int currentBuddyId = 0;
    /** Set while a voice message is being recorded on this screen. */
    static boolean isRecording = false;

    Context appContext;
    BuddyEntry buddyEntry;
    /** The partner's id on the bump server, the node of the buddy's account. */
    String exchangeId;
    boolean firstPeng;
    /**
     * Current LIMIT of the message query; each loadMoreMessages raises it by PAGE_SIZE, and
     * nothing lowers it.
     */
    int pageSize = PAGE_SIZE;
    /**
     * Cursor last handed to the adapter, replaced on every requery and closed in onDestroy.
     */
    Cursor messageCursor;
    PPLComposeAdapter adapter;
    /**
     * Result of computeGuideStep after the latest requery; reaching FULL_GUIDE_STEP unlocks the
     * name card in onFirstButtonAction.
     */
    int guideStep;
    boolean autoPlayPending;
    /**
     * True only between onResume and onPause of a screen that found its buddy.
     */
    boolean isForeground;
    /**
     * When true at onResume, the flag is cleared and the title is reloaded from BuddyCache.
     */
    boolean buddyInfoDirty;
    /**
     * Orientation restored by onRecordingFinished; it starts as the requested orientation at
     * creation and is overwritten by lockOrientation.
     */
    int originalOrientation;
    Vibrator vibrator;
    /**
     * Bound to this activity; onDestroy removes every pending callback and message so none runs
     * after the screen is gone.
     */
    final Handler handler = new ComposeHandler(this);
    /**
     * Holds the ThreadBumpTask queued at the end of onCreate; onDestroy cancels it.
     */
    private SerializedAsyncTaskProcessor taskProcessor;
    ComposeVoiceCallSession voiceSession;
    private NewAudioReceiver newAudioReceiver;
    private RemoteAudioReceiver remoteAudioReceiver;
    private BuddyChangeListener buddyChangeListener;

    TextView titleText;
    PPLUpdateBtn titleBar;
    TextView editButton;
    TextView statusText;
    ListView listView;
    View panelView;
    View bottomView;
    Button speakButton;
    View bottomPopView;
    View bottomPopBg;
    View leftActionView;
    View rightActionView;
    View leftArrowView;
    View rightArrowView;
    View editPanel;
    Button deleteButton;
    View recordPanel;
    View waitingView;
    VolumeView volumeView;
    TextView recordHintText;
    View tipView;

    /**
     * Makes sure the buddy's conversation starts with the partner's opening line. With replace
     * false a stored opening line is kept; otherwise the partner's voice sign is asked from the
     * server and stored in place of the old one. Returns whether an opening line is stored.
     */
    static boolean prepareConversation(Context context, String account, long buddyId, boolean replace) {
        if (!replace && WifiMessage$Sms.hasType28Message(context, String.valueOf(buddyId))) {
            return true;
        }
        // The reply is parsed as JSON below; a null reply means the request gave nothing and no
        // opening line is stored.
        String rs = PplManager.getInstance().getVoiceSignUrl(context, account);
        if (rs == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(rs);
            if (!"ok".equalsIgnoreCase(json.optString("result"))) {
                return false;
            }
            // getJSONObject throws when data is missing, which lands in the catch and returns
            // false; an absent or empty vsurl makes saveOpeningLine return false.
            return saveOpeningLine(context, buddyId, json.getJSONObject("data").optString("vsurl"));
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return false;
    }

    /**
     * Stores a voice sign (the descriptor that AudioUploadTask sends: ext, datasize, mimetype as
     * the url and playtime as the length) as the buddy's opening line, replacing an older one.
     */
    static boolean saveOpeningLine(Context context, long buddyId, String voiceSign) {
        if (TextUtils.isEmpty(voiceSign)) {
            return false;
        }
        // Only url, extension, size and height are filled from the sign; the other constructor
        // values stay null or 0.
        Attachment att = new Attachment(null, null, null, null, 0, 0);
        try {
            JSONObject sign = new JSONObject(voiceSign);
            // For example, datasize 3200 and playtime 4 become size 3200 and height 4, and
            // whatever mimetype holds becomes the url.
            att.url = sign.optString("mimetype");
            att.extension = sign.optString("ext");
            att.size = sign.optLong("datasize");
            att.height = sign.optInt("playtime");
        } catch (JSONException e) {
            MyLog.error(e);
            return false;
        }
        // A sign without mimetype is rejected before the delete below, so a bad sign never removes
        // the opening line already stored.
        if (TextUtils.isEmpty(att.url)) {
            return false;
        }
        // Deleting before inserting keeps at most one opening line per buddy along this path.
        context.getContentResolver().delete(WifiMessage$Sms.CONTENT_URI, "sender_id = ? AND type = 28",
                new String[] { String.valueOf(buddyId) });
        long now = System.currentTimeMillis();
        // The message carries type 28 and buddyId, the same values the delete above, SELECTION and
        // hasType28Message match on.
        WifiMessage$Sms.insertMessage(new MessageData(null, true, true, 0, now, now, buddyId, null, 0L, 28, att,
                0L, 0L, null), context);
        return true;
    }

    /**
     * Rebuilds the buddy's row in the bump conversation list from its latest bump message.
     */
    static void updateConversation(Context context, long buddyId) {
        WifiMessage.ThreadBump.syncThreadFromSms(context, String.valueOf(buddyId));
    }

    /**
     * Rebuilds the conversation row first, then requeries only while the screen is still open,
     * since requeryMessages touches the list and title views.
     */
    static void showOpeningLine(PPLComposeActivity activity, long buddyId) {
        updateConversation(activity, buddyId);
        if (!activity.isFinishing()) {
            activity.requeryMessages();
        }
    }

    /**
     * Sends the stored voice message messageId again, to the account to.
     */
    static void resendMessage(PPLComposeActivity activity, long messageId, String to) {
        new AttachmentLoadTask(activity, messageId, to).execute();
    }

    /**
     * Saves the requested orientation of owner into activity.originalOrientation and holds the
     * current one while the talk button is down.
     */
    static void lockOrientation(PPLComposeActivity activity, Activity owner) {
        activity.originalOrientation = com.xiaomi.channel.ui.ComposeMessageActivity.holdOrientation(owner);
    }

    /**
     * Takes raw screen coordinates while a finger is down on a talk control. The hint switches to
     * the release-to-cancel text as soon as the finger leaves the pressed control, and switches
     * back when it returns.
     */
    static void updateCancelHint(PPLComposeActivity activity, int rawX, int rawY) {
        if (activity.isInCancelArea(rawX, rawY)) {
            activity.recordHintText.setText(R.string.recording_release_cancel_hint);
        } else {
            activity.recordHintText.setText(R.string.pls_talk);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // 0 is both the default and the no-buddy value, so the buddyId > 0 test below skips the
        // store lookup for it.
        long buddyId = getIntent().getLongExtra(EXTRA_BUDDY_ID, 0L);
        // The buddy of a fresh bump is stored just before this screen opens, so it is read from
        // the store when the cache does not hold it yet.
        BuddyEntryDetail detail = buddyId > 0 ? WifiMessage$Buddy.getDetailById(buddyId, this) : null;
        buddyEntry = detail == null ? null : detail.entry;
        // After this early finish, onResume and onPause return at once on the null buddyEntry, so
        // no receivers are registered or unregistered.
        if (buddyEntry == null) {
            finish();
            return;
        }
        exchangeId = JIDUtils.getNode(buddyEntry.accountId);
        firstPeng = getIntent().getBooleanExtra(EXTRA_FIRST_PENG, false);
        // Also set in onResume and reset to 0 in onPause; the cast to int keeps only the low 32
        // bits of the row id.
        currentBuddyId = (int) buddyEntry.rowId;
        originalOrientation = getRequestedOrientation();
        // Views must exist before the voice session and receivers are made and before
        // requeryMessages, which uses listView and titleBar.
        setContentView(buildContentView());
        voiceSession = new ComposeVoiceCallSession(this, this, handler, buddyEntry);
        buddyChangeListener = new BuddyChangeListener(this);
        BuddyCache.addListener(buddyChangeListener);
        newAudioReceiver = new NewAudioReceiver(this);
        remoteAudioReceiver = new RemoteAudioReceiver(this);

        // The voice sign of a fresh bump is stored at once; otherwise it is asked from the server.
        String voiceSign = getIntent().getStringExtra(EXTRA_VOICE_URL);
        // saveOpeningLine returns false for a missing extra, an empty sign or a sign without
        // mimetype, and each of these falls back to FetchOpeningTask.
        if (!saveOpeningLine(this, buddyEntry.rowId, voiceSign)) {
            new FetchOpeningTask(this).execute();
        } else {
            updateConversation(this, buddyEntry.rowId);
        }
        // Runs right away, so the list shows what is already stored while any fetch is still
        // running.
        requeryMessages();
        taskProcessor = new SerializedAsyncTaskProcessor(true);
        taskProcessor.enqueue(new ThreadBumpTask(this));
    }

    /**
     * Builds the screen top to bottom: title bar, status text, message list, hint panel, recording
     * panel, talk bar, hold-to-talk pop-up and delete bar. Each control that other methods toggle
     * is kept in its field. The back button, title, edit button and list get resource ids, so
     * findViewById with those ids still reaches them.
     */
    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout title = new LinearLayout(this);
        ImageView back = new ImageView(this);
        back.setId(R.id.titlebar_left_btn);
        back.setOnClickListener(new FinishClickListener(this));
        title.addView(back);
        titleText = new TextView(this);
        titleText.setId(R.id.titlebar_title);
        // Reads buddyEntry, so this must run after onCreate has loaded the buddy and checked it
        // for null.
        titleText.setText(buddyEntry.getDisplayName());
        title.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // The progress button is the only inflated view; the layout's root must be a PPLUpdateBtn
        // or this cast throws.
        titleBar = (PPLUpdateBtn) LayoutInflater.from(this).inflate(R.layout.ppl_compose_kan_button, title, false);
        titleBar.setOnClickListener(new FirstActionClickListener(this));
        title.addView(titleBar);
        editButton = new TextView(this);
        editButton.setId(R.id.titlebar_right_btn);
        editButton.setText(R.string.ppl_conversation_edit);
        editButton.setOnClickListener(new ToggleSendClickListener(this));
        title.addView(editButton);
        root.addView(title);

        statusText = new TextView(this);
        statusText.setVisibility(View.GONE);
        root.addView(statusText);

        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setOnItemClickListener(new ComposeItemClickListener(this));
        listView.setOnCreateContextMenuListener(new ReportContextMenuListener(this));
        // Height 0 with weight 1 makes the list take all the space the other rows leave.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Tip shown over the bottom bar until it is tapped away.
        TextView tip = new TextView(this);
        tip.setText(R.string.ppl_newhand_compose_huan);
        tip.setOnClickListener(new HidePanelClickListener(this));
        tip.setVisibility(firstPeng ? View.VISIBLE : View.GONE);
        panelView = tip;
        root.addView(tip);

        // Shown while recording: the waiting hint, then the volume bar and the hint text.
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        waitingView = new ProgressBar(this);
        panel.addView(waitingView);
        volumeView = new VolumeView(this);
        panel.addView(volumeView);
        recordHintText = new TextView(this);
        panel.addView(recordHintText);
        tipView = new TextView(this);
        ((TextView) tipView).setText(R.string.recording_release_cancel_hint);
        panel.addView(tipView);
        // Hidden until recording shows it.
        panel.setVisibility(View.GONE);
        recordPanel = panel;
        root.addView(panel);

        LinearLayout bottom = new LinearLayout(this);
        leftActionView = new TextView(this);
        ((TextView) leftActionView).setText(R.string.ppl_newhand_compose_kan);
        // The action views and arrows are invisible rather than gone, so they keep their space in
        // the bar. isOverFirstButton and isOverSecondButton ignore them until they are made
        // visible.
        leftActionView.setVisibility(View.INVISIBLE);
        bottom.addView(leftActionView);
        leftArrowView = new ImageView(this);
        leftArrowView.setVisibility(View.INVISIBLE);
        bottom.addView(leftArrowView);
        speakButton = new Button(this);
        speakButton.setText(R.string.pls_talk);
        speakButton.setOnTouchListener(new VoiceButtonTouchListener(this));
        bottom.addView(speakButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rightArrowView = new ImageView(this);
        rightArrowView.setVisibility(View.INVISIBLE);
        bottom.addView(rightArrowView);
        rightActionView = new TextView(this);
        ((TextView) rightActionView).setText(R.string.ppl_newhand_compose_huan);
        rightActionView.setOnClickListener(new SecondActionClickListener(this));
        bottom.addView(rightActionView);
        bottomView = bottom;
        root.addView(bottom);

        // Hold-to-talk pop-up over the bottom bar, offered on the first bump.
        FrameLayout pop = new FrameLayout(this);
        bottomPopBg = new View(this);
        bottomPopBg.setBackgroundResource(R.drawable.ppl_pop_bottom_bg);
        pop.addView(bottomPopBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView holdText = new TextView(this);
        holdText.setText(R.string.pls_talk);
        pop.addView(holdText);
        pop.setOnTouchListener(new VoiceHoldTouchListener(this));
        pop.setVisibility(View.GONE);
        bottomPopView = pop;
        root.addView(pop);

        LinearLayout edit = new LinearLayout(this);
        deleteButton = new Button(this);
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(new BatchDeleteClickListener(this));
        edit.addView(deleteButton);
        edit.setVisibility(View.GONE);
        editPanel = edit;
        root.addView(edit);
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (buddyEntry == null) {
            return;
        }
        isForeground = true;
        currentBuddyId = (int) buddyEntry.rowId;
        // Registered here and unregistered in onPause, so these broadcasts are received only while
        // the chat is in front.
        registerReceiver(newAudioReceiver, new IntentFilter("com.xiaomi.channel.PPL_NEW_AUDIO"));
        registerReceiver(remoteAudioReceiver, new IntentFilter("com.xiaomi.channel.composing_received"));
        if (buddyInfoDirty) {
            buddyInfoDirty = false;
            refreshBuddyInfo();
        }
    }

    @Override
    protected void onPause() {
        if (buddyEntry == null) {
            super.onPause();
            return;
        }
        isForeground = false;
        currentBuddyId = 0;
        // These unregister calls pair with the registrations in onResume; both are skipped
        // together when buddyEntry is null.
        unregisterReceiver(newAudioReceiver);
        unregisterReceiver(remoteAudioReceiver);
        if (voiceSession != null && voiceSession.isRecording()) {
            voiceSession.stopRecording(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending handler work is dropped first so nothing posted earlier runs against views being
        // torn down.
        handler.removeCallbacksAndMessages(null);
        if (taskProcessor != null) {
            taskProcessor.cancel();
        }
        if (buddyChangeListener != null) {
            BuddyCache.removeListener(buddyChangeListener);
        }
        if (messageCursor != null) {
            messageCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only MENU_REPORT is handled here. The menu position is used directly as the adapter
        // position, since buildContentView adds no header views.
        if (item.getItemId() == MENU_REPORT) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            showReportDialog(adapter.getItemId(info.position));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Asks for the reason, the first one picked at the start, and reports message pplId with it.
     */
    private void showReportDialog(final long pplId) {
        String[] reasons = getResources().getStringArray(R.array.report_types);
        final ActionParams params = new ActionParams();
        params.selectedValue = reasons[0];
        new AlertDialog.Builder(this).setTitle(R.string.report)
                .setSingleChoiceItems(reasons, 0, new ChoiceListener(this, params, reasons))
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads selectedValue only when OK is pressed, so the value held in params
                        // at that moment is the reason sent.
                        new ReportTask(PPLComposeActivity.this, pplId, params.selectedValue).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new NoopClickListener(this)).show();
    }

    /**
     * Queries the newest pageSize bump messages of the buddy, newest first; the adapter shows them
     * in reverse.
     */
    void requeryMessages() {
        // LIMIT rides in the sort-order string. With pageSize 40, only the 40 newest rows are
        // returned, and ties on sent_time put the larger _id first.
        messageCursor = getContentResolver().query(WifiMessage$Sms.CONTENT_URI, PROJECTION, SELECTION,
                new String[] { String.valueOf(buddyEntry.rowId) }, "sent_time DESC, _id DESC LIMIT " + pageSize);
        boolean showMore = messageCursor != null && messageCursor.getCount() >= PAGE_SIZE;
        // The adapter is made once, and later calls swap in the new cursor.
        if (adapter == null) {
            adapter = new PPLComposeAdapter(this, this, messageCursor, showMore);
            listView.setAdapter(adapter);
        } else {
            adapter.replaceCursor(messageCursor, showMore);
        }
        // Recomputed on every requery, so a new voice message in either direction can advance the
        // progress button.
        guideStep = computeGuideStep();
        titleBar.showProgress(guideStep);
        // Selects the last row, where the adapter puts the newest message.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Grows the page by another PAGE_SIZE older messages.
     */
    void loadMoreMessages() {
        // Pages go 20, 40, 60 and so on; each call re-reads every row up to the new limit rather
        // than only the older ones.
        pageSize += PAGE_SIZE;
        requeryMessages();
    }

    /**
     * One step for each voice message that got an answer: the smaller of the counts of voice
     * messages sent and received.
     */
    int computeGuideStep() {
        int sent = 0;
        int received = 0;
        // Only type 23 rows, the voice messages, are counted.
        Cursor c = getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "is_inbound" },
                "sender_id = ? AND type = 23", new String[] { String.valueOf(buddyEntry.rowId) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                // is_inbound 1 counts as received, and any other value counts as sent.
                if (c.getInt(0) == 1) {
                    received++;
                } else {
                    sent++;
                }
            }
            c.close();
        }
        // For example, 5 sent and 3 received give step 3; reaching FULL_GUIDE_STEP needs at least
        // 6 of each.
        return Math.min(sent, received);
    }

    /**
     * Ids of the system tips ("004", "006") already posted into this conversation.
     */
    ArrayList<String> getSysMsgIds() {
        ArrayList<String> ids = new ArrayList<String>();
        String tip004 = getString(R.string.ppl_compose_sysmsg_004);
        String tip006 = getString(R.string.ppl_compose_sysmsg_006);
        // Only type 25 rows, the system tips, are scanned.
        Cursor c = getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "body" },
                "sender_id = ? AND type = 25", new String[] { String.valueOf(buddyEntry.rowId) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                String body = c.getString(0);
                // A tip is recognised only when its whole body equals the string resource, and
                // each id is added at most once even if that tip was posted several times.
                if (tip004.equals(body) && !ids.contains("004")) {
                    ids.add("004");
                } else if (tip006.equals(body) && !ids.contains("006")) {
                    ids.add("006");
                }
            }
            c.close();
        }
        return ids;
    }

    void refreshBuddyInfo() {
        // Keeps the current entry and title when the cache has nothing for this row id.
        BuddyEntry entry = BuddyCache.getById(buddyEntry.rowId, this);
        if (entry != null) {
            buddyEntry = entry;
            titleText.setText(entry.getDisplayName());
        }
    }

    /**
     * Shows the partner's name card once the guide is complete; before that only the hint.
     */
    void onFirstButtonAction() {
        // For example, guideStep 5 shows only the hint toast, while 6 or more opens the name card
        // with the buddy's account and nickname.
        if (guideStep >= FULL_GUIDE_STEP) {
            Intent intent = new Intent(this, NameCardActivity.class);
            intent.putExtra("account", buddyEntry.accountId);
            intent.putExtra("nick", buddyEntry.nickname);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.ppl_newhand_compose_kan, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the partner to exchange name cards.
     */
    void onSecondButtonAction() {
        new FetchTopicTask(this).execute();
    }

    void handleItemAction(ComposeItemData item) {
        // Every tapped item resends its message to the buddy's account through AttachmentLoadTask.
        resendMessage(this, item.messageId, buddyEntry.accountId);
    }

    void onTalkingTimeout() {
        statusText.setVisibility(View.GONE);
    }

    /**
     * Playback stops before a recording starts; the opening line's row stops its own player on
     * the next bind.
     */
    void prepareSendingUi() {
        // Set before the rebind so the adapter sees it when rows are bound again.
        autoPlayPending = true;
        if (adapter != null) {
            adapter.pauseAudio();
            adapter.notifyDataSetChanged();
        }
    }

    void onRecordingFinished(boolean fromPop) {
        // Restores the orientation saved by lockOrientation before the list is refreshed.
        setRequestedOrientation(originalOrientation);
        if (fromPop) {
            bottomPopView.setVisibility(View.GONE);
        }
        requeryMessages();
    }

    /**
     * Everywhere outside the pressed talk control is the cancel area.
     */
    boolean isInCancelArea(int rawX, int rawY) {
        // The pressed control is the pop-up while it is visible, otherwise the talk button. For
        // example, a finger 10 px above the talk button's top edge is in the cancel area.
        View pressed = bottomPopView.getVisibility() == View.VISIBLE ? bottomPopView : speakButton;
        return !isInside(pressed, rawX, rawY);
    }

    boolean isOverFirstButton(int rawX, int rawY) {
        // A control that is not VISIBLE never counts, even when the finger is over the space it
        // takes up.
        return leftActionView.getVisibility() == View.VISIBLE && isInside(leftActionView, rawX, rawY);
    }

    boolean isOverSecondButton(int rawX, int rawY) {
        return rightActionView.getVisibility() == View.VISIBLE && isInside(rightActionView, rawX, rawY);
    }

    private static boolean isInside(View view, int rawX, int rawY) {
        int[] location = new int[2];
        // Screen coordinates are used so they compare with raw touch values, and edges count as
        // inside. A view at x 100 with width 50 accepts rawX from 100 through 150.
        view.getLocationOnScreen(location);
        return rawX >= location[0] && rawX <= location[0] + view.getWidth()
                && rawY >= location[1] && rawY <= location[1] + view.getHeight();
    }

    /**
     * In edit mode the delete bar replaces the talk bar.
     */
    void updateEditViews() {
        // Edit mode is the adapter's checkable state, so while there is no adapter the screen is
        // never in edit mode.
        boolean editMode = adapter != null && adapter.isCheckable();
        editButton.setText(editMode ? R.string.ppl_conversation_cancel : R.string.ppl_conversation_edit);
        editPanel.setVisibility(editMode ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        updateSelectionUi();
    }

    void updateSelectionUi() {
        // Delete is enabled only when at least one row is selected.
        deleteButton.setEnabled(adapter != null && !adapter.getSelectedIds().isEmpty());
    }
}
