/*
 * Builds its views in code, loads the buddy named by the intent into a cursor-backed
 * PopListAdapter and queues a task that marks the messages read. Static fields expose the popup's
 * state to code outside the activity: which buddy is shown, whether the popup is in front, and
 * whether a text or voice draft is pending. Typed text is sent through PopMessageInsertTask, and
 * voice goes through PopMessageTalkCallback, ending in finishRecording. onDestroy resets the
 * statics and unregisters what onCreate registered.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.AudioRecorderRing;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel_mface.R;

import java.io.File;

/**
 * Popup shown over other apps when a buddy's message arrives: the messages received since
 * "received_time", a text box and a hold-to-talk button. Started with "buddy_id" (the buddy's row
 * id) and "received_time".
 * No layout exists for this screen, so its views are made in code.
 */
public class PopMessageActivity extends ListActivity {
    /**
     * Selects one buddy's single-sender messages received at or after a given time. loadBuddy
     * fills the two ? with the buddy row id and receivedTime, for example 17 and 5000.
     */
    static final String SELECTION_POP = "sender_id = ? AND multi_sender_id = 0 AND received_time >= ?";

    /** Row id of the buddy on screen, -1 when no popup is open. */
    private static long currentBuddyId = -1;
    /** True while a popup is in the foreground. */
    private static boolean showing = false;
    /** Set while a voice draft is being recorded. */
    private static boolean recordingDraft = false;
    /** Length of the text typed in the open popup. */
    private static int draftLength = 0;

    BuddyEntry currentBuddy;
    long receivedTime;
    PopListAdapter adapter;
    int counter = -1;
    final Handler handler = new PopMessageHandler(this);
    PopMessageTalkCallback audioRecorder;
    Vibrator vibrator;

    EditText editor;
    Button sendButton;
    View recordingView;
    ImageView talkMicImage;
    TextView plsTalkText;
    View recordingTagView;
    AudioRecorderRing recorderRing;
    View preparingView;
    TextView sayStatusText;

    int savedOrientation;
    /**
     * When true, finishRecording cancels the recorder and deletes the file instead of letting it
     * be sent.
     */
    boolean skipSend;

    private PopMessageContentObserver attachmentObserver;
    private PopMessageAdapterObserver adapterObserver;
    private PopMessageFinishReceiver finishReceiver;

    public static long getCurrentBuddyId() {
        return currentBuddyId;
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * A draft counts if a voice recording is running or any text is typed; the send button's
     * enabled state follows this.
     */
    static boolean hasDraft() {
        return recordingDraft || draftLength > 0;
    }

    /**
     * Opens the popup for a buddy whose message was held back while another popup showed or a
     * call was going on.
     */
    public static void showPopMessage(Context context, int buddyId) {
        Intent intent = new Intent(context, PopMessageActivity.class);
        // NEW_TASK is required when context is not an Activity, for example a service or the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("buddy_id", buddyId);
        // The current time becomes received_time, so the popup lists only messages received from
        // this moment on.
        intent.putExtra("received_time", System.currentTimeMillis());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The content view must exist before loadBuddy, because setListAdapter needs the ListView
        // with id android.R.id.list.
        setContentView(buildContentView());
        // An unknown buddy ends the popup before any receiver or observer is registered, so the
        // null checks in onDestroy skip them.
        if (!loadBuddy(getIntent())) {
            finish();
            return;
        }
        finishReceiver = new PopMessageFinishReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter("com.xiaomi.channel.FINISH_XIAOMI_ACTIVITIES"));
        attachmentObserver = new PopMessageContentObserver(this, handler);
        // Watches attachment rows and their descendants (notifyForDescendants is true) and reports
        // changes through handler.
        getContentResolver().registerContentObserver(WifiMessage$Sms.ATTACHMENT_URI, true, attachmentObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new buddy, and loadBuddy swaps the cursor
        // of the existing adapter.
        setIntent(intent);
        if (!loadBuddy(intent)) {
            finish();
        }
    }

    /**
     * Binds the list to the buddy named by the intent. Returns false when the buddy is unknown.
     */
    private boolean loadBuddy(Intent intent) {
        // A missing buddy_id becomes -1 and is passed to the lookup; loadBuddy fails only when the
        // lookup returns null.
        BuddyEntry buddy = BuddyCache.getById(intent.getIntExtra("buddy_id", -1), this);
        if (buddy == null) {
            return false;
        }
        currentBuddy = buddy;
        // The static id is set here and again in onResume, so callers see this buddy even before
        // the popup is resumed.
        currentBuddyId = buddy.rowId;
        receivedTime = intent.getLongExtra("received_time", System.currentTimeMillis());
        setTitle(buddy.getDisplayName());

        Cursor cursor = getContentResolver().query(WifiMessage$Sms.CONTENT_URI, WifiMessage$Sms.PROJECTION_FULL,
                SELECTION_POP, new String[] { String.valueOf(buddy.rowId), String.valueOf(receivedTime) },
                "received_time ASC");
        // The first load creates the adapter and registers its observer once. Later loads reuse
        // the adapter and change only the buddy and cursor, so the observer is never registered
        // twice.
        if (adapter == null) {
            adapter = new PopListAdapter(this, cursor, true, buddy);
            adapterObserver = new PopMessageAdapterObserver(this);
            adapter.registerDataSetObserver(adapterObserver);
            setListAdapter(adapter);
        } else {
            adapter.setBuddy(buddy);
            adapter.changeCursor(cursor);
        }
        // Made anew on each load, so recording after onNewIntent goes to the new buddy.
        audioRecorder = new PopMessageTalkCallback(this, this, handler, buddy);
        ChannelApplication.queueTask(new PopMessageMarkReadTask(this, buddy));
        return true;
    }

    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout listFrame = new FrameLayout(this);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        listFrame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Shown over the list while recording: the volume ring, the waiting hint and the status.
        LinearLayout tag = new LinearLayout(this);
        tag.setOrientation(LinearLayout.VERTICAL);
        // Each child starts hidden, and so does the container, so showing the container alone
        // reveals only sayStatusText.
        recorderRing = ComposeMessageActivity.newRecorderRing(this);
        recorderRing.setVisibility(View.GONE);
        tag.addView(recorderRing);
        preparingView = new TextView(this);
        ((TextView) preparingView).setText(R.string.pls_wait);
        preparingView.setVisibility(View.GONE);
        tag.addView(preparingView);
        sayStatusText = new TextView(this);
        tag.addView(sayStatusText);
        tag.setVisibility(View.GONE);
        recordingTagView = tag;
        listFrame.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // Height 0 with weight 1 lets the list take all the space left after the input bar and the
        // talk area.
        root.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(this);
        editor = new EditText(this);
        // Single-line with the send action, so the keyboard's action key goes to
        // PopMessageEditorActionListener instead of adding a new line.
        editor.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editor.setSingleLine(true);
        editor.setOnEditorActionListener(new PopMessageEditorActionListener(this));
        editor.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The length is stored statically so hasDraft can be asked without this activity;
                // the send button is re-evaluated on each edit.
                draftLength = s.length();
                sendButton.setEnabled(hasDraft());
            }
        });
        inputBar.addView(editor, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(this);
        sendButton.setText(R.string.send_sms);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });
        inputBar.addView(sendButton);
        root.addView(inputBar);

        LinearLayout talk = new LinearLayout(this);
        talk.setBackgroundResource(R.drawable.talk_pop_speak_button_bg);
        talkMicImage = new ImageView(this);
        talkMicImage.setImageResource(R.drawable.pop_talk_mic_normal);
        talk.addView(talkMicImage);
        plsTalkText = new TextView(this);
        plsTalkText.setText(R.string.pls_talk);
        talk.addView(plsTalkText);
        // Touches on this area go to PopMessageTouchListener, and isInCancelArea measures against
        // this same view.
        talk.setOnTouchListener(new PopMessageTouchListener(this));
        recordingView = talk;
        root.addView(talk);
        return root;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
        if (currentBuddy != null) {
            currentBuddyId = currentBuddy.rowId;
        }
    }

    @Override
    protected void onPause() {
        // Cleared before audio stops and before super.onPause, so isShowing turns false as soon as
        // the popup leaves the front.
        showing = false;
        if (adapter != null) {
            adapter.stopAudio();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The three statics reset here, together with showing cleared in onPause, leave no buddy
        // or draft behind once the popup is gone.
        currentBuddyId = -1;
        recordingDraft = false;
        draftLength = 0;
        // Pending handler messages are dropped first, so none of them run against the released
        // adapter.
        handler.removeCallbacksAndMessages(null);
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if (attachmentObserver != null) {
            getContentResolver().unregisterContentObserver(attachmentObserver);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapter.releaseAudio();
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    /**
     * Sends the typed text to the buddy and clears the box.
     */
    void sendMessage() {
        String content = editor.getText().toString();
        // Empty text or no buddy returns with no side effects; otherwise the insert task gets the
        // text that was read before the box is cleared.
        if (TextUtils.isEmpty(content) || currentBuddy == null) {
            return;
        }
        new PopMessageInsertTask(this, content).execute();
        // Clearing the box fires afterTextChanged, which sets draftLength to 0 and disables the
        // send button unless a recording is running.
        editor.setText("");
    }

    void updateDraftFlag(boolean recording) {
        recordingDraft = recording;
    }

    /**
     * Saves the requested orientation into savedOrientation, then holds the current one so the
     * screen cannot turn while the button is held.
     */
    void lockCurrentOrientation(PopMessageActivity activity) {
        activity.savedOrientation = ComposeMessageActivity.holdOrientation(activity);
    }

    /**
     * The cancel area is everywhere outside the hold-to-talk button.
     */
    boolean isInCancelArea(int rawX, int rawY) {
        // For example, a 200 by 80 button at screen position (0, 1000) treats a release at (100,
        // 1040) as inside and one at (100, 990) as cancel; the edges themselves count as inside.
        int[] location = new int[2];
        recordingView.getLocationOnScreen(location);
        return rawX < location[0] || rawX > location[0] + recordingView.getWidth()
                || rawY < location[1] || rawY > location[1] + recordingView.getHeight();
    }

    void updateRecordingHint(int rawX, int rawY) {
        if (isInCancelArea(rawX, rawY)) {
            sayStatusText.setText(R.string.recording_release_cancel_hint);
        } else {
            sayStatusText.setText(R.string.pls_talk);
        }
    }

    /**
     * The recording ended normally. Released in the cancel area it is dropped, else the send
     * thread streaming it is let finish.
     */
    void finishRecording() {
        if (skipSend) {
            audioRecorder.setCancelled(true);
            deleteRecording();
        } else {
            audioRecorder.finishRecording();
        }
        adapter.notifyDataSetChanged();
    }

    void deleteRecording() {
        String path = audioRecorder.getFilePath();
        // A null or empty path is skipped; the result of delete is not checked, so a missing file
        // raises no error.
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }
}
