/*
 * Shows reminders in a small window pinned to the top of the screen, either as a new remind
 * received from a buddy or as a remind whose time has come. onCreate and onNewIntent each wrap the
 * intent's URI and mode in a UriInfo and push it onto a stack. updateView loads the top entry's
 * row through the content resolver and fills the views. Buttons mark the row in the provider, pop
 * the stack, and show the next entry or finish once it is empty. A triggered remind also vibrates
 * and plays the notification sound, and onStop writes a status to the rows of the triggered
 * reminds still waiting.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;
import com.xiaomi.channel.ui.bigGroup.MucComposeMessageActivity;
import com.xiaomi.channel.ui.imageview.GroupAvatarImage;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own buttons through onClick, switching on the view id. The remind on screen is
 * always the last element of pendingReminds.
 */
public class PopRemindActivity extends Activity implements View.OnClickListener {
    /**
     * Mode values carried in EXTRA_POP_REMIND_TYPE; when the extra is missing, the mode defaults
     * to TYPE_NEW_REMIND. A mode other than the first two leaves the button visibility and time
     * text as the previous remind set them.
     */
    public static final int TYPE_NEW_REMIND = 0;
    public static final int TYPE_TRIGGER_REMIND = 1;
    public static final int TYPE_OTHER = 2;
    public static final String EXTRA_POP_REMIND_TYPE = "pop_remind_type";
    public static final String EXTRA_RECEIVED_TIME = "received_time";

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACCEPTED = 1;
    /**
     * Written true while a new remind is on top of the stack, and false for any other mode and in
     * onStop.
     */
    public static final String PREF_NEW_REMIND_FOREGROUND = "new_remind_pop_is_forground";
    /**
     * Milliseconds passed to Vibrator.vibrate for each triggered remind.
     */
    private static final int VIBRATE_DURATION = 2000;

    private View closeView;

    private TextView senderView;
    private TextView miidView;
    private SmartImageView avatarView;
    private LinearLayout jumpArea;
    private TextView remindTimeView;
    private TextView remindTextView;
    private FrameLayout audioLayout;
    private TextView notRemindButton;
    private TextView knowButton;
    private LinearLayout remindRepeatLayout;

    /**
     * Holds the latest query result, reassigned by updateView and by the loop in onStop.
     */
    private Cursor cursor;
    private BuddyEntry buddy;
    private long buddyId;
    private long remindTime;
    /**
     * A value above zero makes the shown remind a voice remind whose attachment is looked up by
     * this id.
     */
    long audioId;
    Attachment attachment;
    SoundPlayLayout soundPlayLayout;
    HandlerObserver audioPlayer;
    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Static, so it outlives a single instance. onDestroy resets it to null while it still holds
     * that instance's remind, and onNewIntent and onClick read it without a null check.
     */
    static UriInfo currentRemind;
    /**
     * Used as a stack whose last element is shown. An entry with the same URI and mode as a pushed
     * one is removed first, so each URI and mode pair appears at most once.
     */
    private List<UriInfo> pendingReminds = new ArrayList<UriInfo>();
    /**
     * The last remind this instance put into the static currentRemind, so onDestroy can tell
     * whether the static still holds its own remind.
     */
    private UriInfo shownRemind;
    
    /**
     * Moves a repeated remind to the top instead of duplicating it. For example, pushing A as new
     * onto [A new, B triggered] gives [B triggered, A new]. Playback of the previous remind is
     * stopped before the new top is drawn.
     */
    private void pushRemind(UriInfo remind) {
        for (int i = 0; i < pendingReminds.size(); i++) {
            if (pendingReminds.get(i).uri.equals(remind.uri) 
                    && pendingReminds.get(i).mode == remind.mode) {
                pendingReminds.remove(i);
                break;
            }
        }
        PlaybackManager.getInstance(this).stop();
        pendingReminds.add(remind);
        updateView();
    }
    
    /**
     * Builds a player for the default notification sound and only prepares and starts it when the
     * notification stream volume is not zero. Otherwise the player is returned unprepared. Any
     * exception is logged and the player is still returned, so the caller always gets a non-null
     * object to stop later.
     */
    private MediaPlayer playDefaultRingtone() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
        MediaPlayer player = new MediaPlayer();
        try { 
            player.setDataSource(PopRemindActivity.this, alert);
            AudioManager audioService  = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if (audioService != null && audioService.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                player.setLooping(false);  
                player.prepare();  
                player.start();  
            } 
        } catch (Exception e) {  
            MyLog.d(e.toString());  
        }
        return player;
    }
    
    /**
     * Pops the top remind and redraws, which shows the next one or finishes the activity.
     * currentRemind must still be the top here, because its mode decides whether the mark-read
     * task is queued for the buddy that updateView loaded.
     */
    private void dismissCurrent() {
        if (!pendingReminds.isEmpty()) {
            if (currentRemind.mode == TYPE_NEW_REMIND) {
                ChannelApplication.queueTask(new PopRemindMarkReadTask(this, buddy));
            }
            // The top is the last element, so removing it exposes the remind underneath.
            pendingReminds.remove(pendingReminds.size() - 1);
        }
        PlaybackManager.getInstance(this).stop();
        updateView();
    }
    
    /**
     * Shows the top of the stack, or finishes the activity when the stack is empty. The remind row
     * is read by column position from WifiMessage$Remind.PROJECTION: 1 is the time, 2 is the text, 3 is the
     * audio id, 4 is the buddy id and 7 is the days-of-week mask.
     */
    private void updateView() {
        if (pendingReminds.isEmpty()) {
            finish();
        } else {
            // Published through the static field so that onClick and onNewIntent compare against
            // what is on screen.
            currentRemind = pendingReminds.get(pendingReminds.size() - 1);
            shownRemind = currentRemind;
            if (currentRemind.mode == TYPE_NEW_REMIND) {
                MLPreferenceUtils.setBoolean(this, PREF_NEW_REMIND_FOREGROUND, true);
            } else {
                MLPreferenceUtils.setBoolean(this, PREF_NEW_REMIND_FOREGROUND, false);
            }
            
            cursor = getContentResolver().query(currentRemind.uri, WifiMessage$Remind.PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The days-of-week mask is stored as a long and narrowed to an int before
                // DaysOfWeek decodes it.
                final WifiMessage$Remind.DaysOfWeek daysOfWeek = new WifiMessage$Remind.DaysOfWeek((int)cursor.getLong(7));
    
                buddyId = cursor.getLong(4);
                remindTime = cursor.getLong(1);
                audioId = cursor.getLong(3);
                
                // A missing buddy ends the whole activity, not just this entry, and the stack is
                // left as it is.
                if (buddyId < 1) {
                    finish();
                } else {
                    buddy = BuddyCache.getById(buddyId, this);
                    if (buddy == null) {
                        MyLog.info("buddy id" + buddyId + "对应的buddy entry为空！");
                        finish();
                    } else { 
                        // The same preference decides what the button does in onClick. With the
                        // default true it shows the refuse label and the click stores is_accepted
                        // 1 and cancels the alarm; with false it shows the accept label, stores 0
                        // and adds the alarm.
                        notRemindButton.setText(MLPreferenceUtils.getBoolean(this,
                                "pref_accept_single_remind_enable", true) ? R.string.remind_refuse_btn : R.string.remind_accept_btn);
        
                        senderView.setText(WifiMessage$Buddy.getBuddyLabelOrEmptyById(buddy.rowId, this));
                        // Only accounts with this suffix show an id line, built from the my_id
                        // text and the node part of the JID.
                        if (buddy.accountId.endsWith("@chat.example")) {
                            miidView.setText(getString(R.string.my_id) + JIDUtils.getNode(buddy.accountId));
                        } else {
                            miidView.setVisibility(View.GONE);
                        }
                        String avatarThumbnail = PhotoNameUtil.getThumbnailName(buddy.photoUrl);
                        // Avatar choice is checked in order: type 8 gets a composite group image,
                        // type 18 a fixed group drawable, then an empty thumbnail name or disabled
                        // image loading falls back to the default face, and otherwise the
                        // thumbnail is loaded with rounded corners.
                        if (8 == buddy.buddyType) {
                            GroupAvatarImage avatar = new GroupAvatarImage(buddy);
                            avatarView.setImage(avatar, R.drawable.face_group_default, null, GroupAvatarImage.getAvatarCache(), buddy.accountId);
                        } else if (18 == buddy.buddyType) {
                            avatarView.setImageResource(R.drawable.all_images_default_group);
                        } else if (TextUtils.isEmpty(avatarThumbnail) || CommonUtils.isImageLoadingDisabled()) {
                            avatarView.setImageResource(R.drawable.ic_contact_list_picture_boy);
                        } else {
                            avatarView.setImageUrl(avatarThumbnail, R.drawable.ic_contact_list_picture_boy, new com.loopj.android.image.RoundedCornerProcessor());
                        }
                      
                        if (daysOfWeek.isRepeating()) {
                            remindRepeatLayout.setVisibility(View.VISIBLE);
                            TextView repeatView = (TextView)findViewById(R.id.remind_repeat_tv);
                            repeatView.setText(daysOfWeek.describe(this));
                        } else {
                            remindRepeatLayout.setVisibility(View.GONE);
                        }
                        
                        if (audioId > 0) {
                            remindTextView.setVisibility(View.GONE);
                            audioLayout.setVisibility(View.VISIBLE);
                            attachment = WifiMessage$Sms.getAttachmentById(audioId, this);
                            TextView audioLen = (TextView)findViewById(R.id.audio_len);
                            // The attachment height is printed with a trailing double quote, so 12
                            // gives 12", and a zero height prints "..." instead.
                            if (attachment.height != 0) {
                                audioLen.setText(String.format("%d\"", attachment.height));
                            } else {
                                audioLen.setText("...");
                            }
                            soundPlayLayout.setAttachment(attachment);
                            soundPlayLayout.updateState(new AudioPlayEvent(3), SoundPlayLayout.STATE_PLAYING);
                            // Replaces the primary listener attached in onCreate, so a voice
                            // remind's area uses the secondary listener.
                            audioLayout.setOnClickListener(new PopRemindSecondaryClickListener(this));
                        } else {
                            remindTextView.setVisibility(View.VISIBLE);
                            audioLayout.setVisibility(View.GONE);
                            SmileyParser.setSmileyText(remindTextView, cursor.getString(2));
                        }
        
                        // A new remind shows the accept or refuse button and a time formatted with
                        // its repeat days; a triggered remind shows the acknowledge button and a
                        // 24-hour clock time.
                        if (currentRemind.mode == TYPE_NEW_REMIND) {
                            notRemindButton.setVisibility(View.VISIBLE);
                            knowButton.setVisibility(View.GONE);
                            remindTimeView.setText(RemindSetTimeActivity.formatRemindTime(remindTime, daysOfWeek, this));
                        } else if (currentRemind.mode == TYPE_TRIGGER_REMIND) {
                            notRemindButton.setVisibility(View.GONE);
                            knowButton.setVisibility(View.VISIBLE);
                            remindTimeView.setText(DateUtils.formatDateTime(this, remindTime, DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME));
                        }
                        MyLog.info((currentRemind.mode == TYPE_NEW_REMIND ? "NEW_POP_REMIND" : "TRIGGER_POP_REMIND") 
                                + " activity is showing. Uri= " + currentRemind.uri + ", Time="
                                + remindTimeView.getText() + ", RemindType="
                                + (audioId > 0 ? "audioRemind" : "textRemind"));
                    }
                }
            } else {
                finish();
            }
        }
    }
    
    /**
     * Returns the observer that onCreate builds around handler; it is null until onCreate has run.
     */
    public HandlerObserver getAudioPlayer() {
        return audioPlayer;
    }

    /**
     * Created when the instance is constructed, before onCreate, so onCreate can wrap it in the
     * HandlerObserver.
     */
    private final Handler handler = new PopRemindHandler(this);

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        params.gravity = Gravity.TOP;
        params.width = d.getWidth();
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Writes is_accepted to the remind row, then broadcasts to RemindManagerReceiver with the
        // remind URI as data so it can cancel or add the alarm, and finally pops the remind.
        case R.id.not_remind_btn:
            boolean enabled = MLPreferenceUtils.getBoolean(this, "pref_accept_single_remind_enable", true);
            ContentValues values = new ContentValues();
            values.put("is_accepted", enabled ? 1 : 0);
            getContentResolver().update(currentRemind.uri, values, null, null);
            Intent cancel = new Intent(this, RemindManagerReceiver.class);
            cancel.setAction(enabled ? "com.xiaomi.channel.cancel_remind_alarm" : "com.xiaomi.channel.add_remind_alarm");
            cancel.setData(currentRemind.uri);
            sendBroadcast(cancel);
            dismissCurrent();
            return;
        // Opens the owner's remind list when the remind belongs to the owner; otherwise it opens a
        // chat with the buddy, using the group compose screen for extended entry types. A new
        // remind is then popped, while a triggered one falls through to be acknowledged.
        case R.id.jump_area:
            if (buddyId != WifiMessage$Buddy.getOwnerBuddyId(this)) {
                BuddyEntryDetail detail = WifiMessage$Buddy.getDetailById(buddyId, this);
                String account = detail.entry.accountId;
                if (detail.entry.isExtendedType()) {
                    startActivity(MucComposeMessageActivity.createIntent(this, account));
                } else {
                    startActivity(ComposeMessageActivity.createIntent(this, account));
                }
            } else {
                startActivity(new Intent(this, ShowRemindActivity.class));
            }
            if (currentRemind.mode == TYPE_NEW_REMIND) {
                dismissCurrent();
                return;
            }
            // fall through
        case R.id.pop_close:
            if (currentRemind.mode == TYPE_NEW_REMIND) {
                dismissCurrent();
                return;
            }
            // a triggered remind is closed like the "i know" button does
            // fall through
        case R.id.i_know_btn:
            // Writes remind status 20 to the row on screen, then removes one stacked new-remind
            // entry for the same URI so the same remind is not shown again after this pop.
            values = new ContentValues();
            values.put("remind_status", 20);
            getContentResolver().update(currentRemind.uri, values, null, null);
            // The bound size minus one skips the top element, which dismissCurrent removes in the
            // default branch below. Only the first match is removed.
            for (int i = 0; i < pendingReminds.size() - 1; i++) {
                if (pendingReminds.get(i).uri.equals(currentRemind.uri) 
                        && pendingReminds.get(i).mode == TYPE_NEW_REMIND) {
                    pendingReminds.remove(i);
                    break;
                }
            }
            // fall through
        default:
            dismissCurrent();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_remind_activity);

        // Without a URI there is nothing to query, so the activity ends before binding any views.
        if (getIntent().getData() == null) {
            finish();
            return;
        }
        // The received time defaults to 0 when the extra is absent.
        UriInfo remind = new UriInfo();
        remind.set(
                getIntent().getData(), 
                getIntent().getIntExtra(EXTRA_POP_REMIND_TYPE, TYPE_NEW_REMIND), 
                getIntent().getLongExtra(EXTRA_RECEIVED_TIME, 0));
        audioPlayer = new HandlerObserver(handler);
        
        avatarView = (SmartImageView)findViewById(R.id.avatar);
        jumpArea = (LinearLayout)findViewById(R.id.jump_area);
        jumpArea.setOnClickListener(this);
        closeView = findViewById(R.id.pop_close);
        closeView.setOnClickListener(this);

        senderView = (TextView)findViewById(R.id.sender);
        miidView = (TextView)findViewById(R.id.miid);
        remindTimeView = (TextView)findViewById(R.id.remind_time);
        remindTextView = (TextView)findViewById(R.id.remind_text);
        audioLayout = (FrameLayout)findViewById(R.id.remind_audio);
        // This listener stays for text reminds; updateView replaces it for voice reminds.
        audioLayout.setOnClickListener(new PopRemindPrimaryClickListener(this));
        soundPlayLayout = (SoundPlayLayout)findViewById(R.id.play);
        notRemindButton = (TextView)findViewById(R.id.not_remind_btn);
        notRemindButton.setOnClickListener(this);
        knowButton = (TextView)findViewById(R.id.i_know_btn);
        knowButton.setOnClickListener(this);
        
        remindRepeatLayout = (LinearLayout)findViewById(R.id.remind_repeat_ll);
        
        // Only a triggered remind vibrates and rings, and it does so before it is pushed and
        // drawn.
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if (remind.mode == TYPE_TRIGGER_REMIND) {
            vibrator.vibrate(VIBRATE_DURATION);
            mediaPlayer = playDefaultRingtone();
        }
        
        MyLog.info((remind.mode == TYPE_NEW_REMIND ? "NEW_POP_REMIND" : "TRIGGER_POP_REMIND") 
                + " activity is created. Uri= " + remind.uri);
        pushRemind(remind);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity releases its cursor, player and stack here and clears the static
        // currentRemind while it still holds this instance's remind, so that no later instance
        // sees a stale remind.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        // onStop runs before this in the lifecycle, so its loop over pendingReminds sees the list
        // before it is set to null here.
        if (pendingReminds != null) {
            pendingReminds.clear();
            pendingReminds = null;
        }
        if (currentRemind == shownRemind) {
            currentRemind = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            // the remind already on screen is not pushed again
            if (currentRemind.uri.equals(intent.getData()) 
                    && currentRemind.mode == intent.getIntExtra(EXTRA_POP_REMIND_TYPE, TYPE_NEW_REMIND)) {
                return;
            }
            UriInfo remind = new UriInfo();
            remind.set(
                    intent.getData(), 
                    intent.getIntExtra(EXTRA_POP_REMIND_TYPE, TYPE_NEW_REMIND), 
                    intent.getLongExtra(EXTRA_RECEIVED_TIME, 0));
            if (remind.mode == TYPE_TRIGGER_REMIND) {
                vibrator.vibrate(VIBRATE_DURATION);
                // The field now refers to the player for this remind, which is the one onDestroy
                // stops.
                mediaPlayer = playDefaultRingtone();
            }
            MyLog.info((remind.mode == TYPE_NEW_REMIND ? "NEW_POP_REMIND" : "TRIGGER_POP_REMIND") 
                    + " activity is foreground( onNewIntent() is called ). Uri= " + remind.uri);
            pushRemind(remind);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (PlaybackManager.getInstance(this).isPlaying()) {
            PlaybackManager.getInstance(this).stop();
        }
        MLPreferenceUtils.setBoolean(this, PREF_NEW_REMIND_FOREGROUND, false);
        // update the status of every pending triggered remind that still exists
        for (UriInfo remind : pendingReminds) {
            if (remind.mode == TYPE_TRIGGER_REMIND) {
                // A row is updated only when the query finds it, so a remind deleted meanwhile is
                // skipped.
                cursor = getContentResolver().query(remind.uri, WifiMessage$Remind.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("remind_status", 20);
                    getContentResolver().update(remind.uri, values, null, null);
                }
            }
        }
    }
}
