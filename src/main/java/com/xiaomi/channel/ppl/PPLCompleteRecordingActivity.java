/*
 * Runs the bump search screen: a nearby-friend request goes out through PplManager with the
 * current coordinates, its outcome is kept in a lock-guarded state field, and handleResult turns
 * that state into opening PPLComposeActivity, an error toast, or the spinning search animation.
 * Requests travel as MSG_RESULT messages on mlWorker whose obj is a retry flag, and handleMessage
 * queues one more request with retry false after a missed retry. A matched person is saved to the
 * local buddy table and ignored when already present in a bump thread. Sounds, location, a random
 * tip line and a one-time guide are set up around the lifecycle, and static helpers launch the
 * screen, save a message row and update a buddy's location.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ui.bigGroup.MLWorker;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;
import com.xiaomi.common.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPLCompleteRecordingActivity extends Activity {
    /**
     * MSG_TIMEOUT and MSG_RETRY_DELAYED share the value 2; together with STATE_SUCCESS and
     * MSG_FAILED these constants also serve as keys into soundIds, so changing a value changes
     * which sound is stored under which key.
     */
    private static final int MSG_TIMEOUT = 2;
    private static final int MSG_RETRY_DELAYED = 2;
    private static final int MSG_FAILED = 3;
    private static final int STATE_SUCCESS = 1;
    /**
     * The what value of result messages posted to mlWorker; sendResultMessage removes any pending
     * one before queueing a new one.
     */
    private final int MSG_RESULT = 10;
    private final int RESULT_OK = 1;
    private final int STATE_FAILED = -1;
    private final int STATE_IDLE = 0;
    /**
     * Static, so shared by every instance; onBackPressed clears it so onPause skips the fade-out
     * and pauses the sound, and onSuccess sets it again before opening the compose screen.
     */
    static boolean animateExit = true;
    /**
     * Read from the "ppl_sound_switch" preference in onCreate with default true; every sound
     * played here checks it first.
     */
    static boolean soundEnabled;
    private BuddyEntry buddyEntry;
    private String errorMessage;
    /**
     * Stay null until requestLocation or something else assigns them; they are passed as strings
     * to the nearby-friends request.
     */
    String latitude;
    String longitude;
    SoundPool soundPool;
    private int originalOrientation;
    AnimationSet rotateSet;
    private LinearLayout rootLayout;
    ImageView leftButton;
    ImageView rightButton;
    TextView bumpButton;
    private LinearLayout wenanLayout;
    private TextView wenanText;
    private TextView onlineNumText;
    TextView pengText;
    ImageView pengUpImage;
    ImageView starImage;
    private FrameLayout rotateLayout;
    private ImageView rotateBackground;
    private ImageView rotateAction;
    PopupWindow popupWindow;
    /**
     * Maps keys 1, 2 and 3 to the SoundPool ids loaded in loadSounds; handleResult plays key 2
     * while searching and onSuccess plays key 3 on a match.
     */
    final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    /**
     * Stream id of the last sound started, kept so it can be paused on success or when leaving by
     * back.
     */
    int soundStreamId;
    private AlphaAnimation fadeInAnimation;
    RotateAnimation rotateAnimation;
    private String buddyIdString = null;
    /**
     * Row id of the matched buddy; 0 means no match and is how onSuccess tells a match from a
     * miss.
     */
    private long buddyId = 0;
    /**
     * One of STATE_IDLE, STATE_SUCCESS or STATE_FAILED, read and written only through getState and
     * setState.
     */
    private int state = STATE_IDLE;
    private final Object stateLock = new Object();
    /**
     * True when the last request found someone; passed to the compose screen as isFirstPeng and
     * cleared by sendResultMessage and resetState.
     */
    private boolean firstPeng;
    private Handler handler;
    private final MLWorker mlWorker = new MLWorker(PPLCompleteRecordingActivity.class.getName());
    /**
     * Keeps the search sound to one play per search; resetState clears it.
     */
    private boolean searchSoundPlayed = false;
    private String voiceUrl;

    /**
     * Builds an entry from the JID converted by JIDUtils.toXiaomiJid, fetches its detail with the
     * arguments 0 and false, and returns the pair's first element cast to BuddyEntryDetail, or
     * null when that element is null.
     */
    public static BuddyEntryDetail fetchBuddyEntry(Context context, String xiaomiJid) {
        BuddyEntry buddyEntry = new BuddyEntry(JIDUtils.toXiaomiJid(xiaomiJid));

        Pair result = BuddyDetailFetcher.fetchBuddyDetail(buddyEntry, 0, false);
        return result.first != null ? (BuddyEntryDetail) result.first : null;
    }

    /**
     * Writes one message row into WifiMessage$Sms and returns its new id. _id is set only for a
     * positive msgId, and body and sender_device_id only when non-empty, so otherwise the provider
     * decides them; booleans go in as 1 or 0. The id is parsed from the second path segment of the
     * inserted Uri, e.g. a path /sms/42 yields 42, and Long.parseLong throws if that segment is
     * not a number. The attachment is stored only when that id is positive and an attachment
     * exists.
     */
    @Deprecated
    public static long saveMessage(MessageData messageData, Context context) {
        ContentValues values = new ContentValues();

        if (messageData.getMsgId() > 0) {
            values.put("_id", messageData.getMsgId());
        }

        if (!TextUtils.isEmpty(messageData.body)) {
            values.put("body", messageData.body);
        }

        values.put("is_inbound", messageData.inbound ? 1 : 0);
        values.put("is_read", messageData.read ? 1 : 0);
        values.put("outbound_status", messageData.outboundStatus);
        values.put("sent_time", messageData.sentTime);
        values.put("received_time", messageData.receivedTime);
        values.put("sender_id", messageData.senderId);
        values.put("sender_sms_id", messageData.senderSmsId);
        values.put("multi_sender_id", messageData.multiSenderId);
        values.put("type", messageData.type);
        values.put("application_mes_id", messageData.applicationMesId);
        values.put("remind_mes_id", messageData.remindMesId);

        if (!TextUtils.isEmpty(messageData.senderDeviceId)) {
            values.put("sender_device_id", messageData.senderDeviceId);
        }

        long messageId = Long.parseLong(context.getContentResolver().insert(WifiMessage$Sms.CONTENT_URI, values)
                .getPathSegments().get(1));

        if ((messageId > 0) && (messageData.attachment != null)) {
            WifiMessage.Att.insertForExtId(messageId, messageData.attachment, context);
        }

        return messageId;
    }

    /**
     * The lock makes a state written on one thread visible to a reader on another; handleMessage
     * writes it and handleResult reads it.
     */
    private void setState(int state) {
        synchronized (this.stateLock) {
            this.state = state;
        }
    }

    /**
     * 资料和录音都已完成时打开录音页，否则打开完善资料页
     */
    public static void launch(Context context) {
        // Both the avatar and the gender must be non-empty, and the attachment under
        // "ppl_att_id" must exist; the default -1 finds none. Otherwise the info page opens
        // instead.
        BuddyEntryDetail bed = WifiMessage$Buddy.getDetailByAccount(XiaoMiJID.getInstance(context).getBareJid(), context);
        if (!TextUtils.isEmpty(bed.entry.photoUrl) && !TextUtils.isEmpty(bed.entry.gender)
           && AttachmentUtils.getAttachment(MLPreferenceUtils.getLong(context, "ppl_att_id", -1L), context) != null) {
            Intent intent = new Intent(context, PPLCompleteRecordingActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PPLCompleteInfoActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Static flag checked and cleared in onResume, which then runs onRecordingError(false) once.
     */
    protected static boolean hasPendingError = false;

    /**
     * Runs one nearby-buddy request for a MSG_RESULT message whose obj must be the Boolean retry
     * flag that sendResultMessage puts there. A match sets STATE_SUCCESS; a miss with retry false
     * sets STATE_FAILED; a miss with retry true leaves the state alone and queues a new MSG_RESULT
     * with retry false, e.g. retry true misses, the follow-up with false also misses, and the
     * state becomes STATE_FAILED.
     */
    void handleMessage(Message msg) {
        boolean retry = ((Boolean) msg.obj).booleanValue();

        MyLog.info("PPLCompleteRecording:开始调用PPL获取好友api任务");
        boolean found = requestNearbyBuddy(retry);
        firstPeng = found;
        MyLog.info("PPLCompleteRecording:调用PPL获取好友api任务结束：" + found);

        if (found) {
            setState(STATE_SUCCESS);
        } else if (!retry) {
            setState(STATE_FAILED);
        }

        if (!found && retry) {
            sendResultMessage(false);
        }
    }

    /**
     * Copies extraJson into the buddy's "location" column, matched by accountId; nothing is
     * written when extraJson is empty, and the log line appears only when at least one row
     * changed.
     */
    public static void updateBuddyLocation(final BuddyEntry bed, Context context) {
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(bed.extraJson)) {
            values.put("location", bed.extraJson);

            if (WifiMessage$Buddy.updateByAccountName(context, values, bed.accountId) > 0) {
                MyLog.info("updateBuddyLocation " + bed.accountId + " bed.location=" + bed.extraJson);
            }
        }
    }

    private int getState() {
        synchronized (this.stateLock) {
            return this.state;
        }
    }

    /**
     * Asks PplManager for a nearby friend, passing retry as "true" or "false" with the current
     * coordinates, and returns true only for a match not already in a bump thread. A null response
     * clears buddyId and, when retry is set, posts MSG_RETRY_DELAYED to handler after 4000 ms. A
     * result other than "ok" in any letter case clears buddyId and returns false.
     */
    private boolean requestNearbyBuddy(Boolean retry) {
        String responseJson = PplManager.getInstance().fetchNearbyFriends(this, String.valueOf(retry),
                latitude, longitude);

        if (responseJson != null) {
            try {
                JSONObject obj = new JSONObject(responseJson);

                String result = obj.optString("result");
                if (!"ok".equalsIgnoreCase(result)) {
                    this.buddyId = 0;
                    return false;
                }

                JSONObject dataObj = obj.getJSONObject("data");
                JSONArray jArray = dataObj.getJSONArray("list");

                // isNull(0) is true both for an empty list and for a JSON null at index 0, so
                // either counts as no match.
                if (jArray.isNull(0)) {
                    this.buddyId = 0;
                    return false;
                }

                JSONObject jObj = jArray.getJSONObject(0);

                if (jObj != null) {
                    // getString throws JSONException when id or voice_url is missing; the catch
                    // below only prints it and continues to the thread check with whatever buddyId
                    // then holds.
                    buddyIdString = jObj.getString("id");
                    voiceUrl = jObj.getString("voice_url");
                    String bedLocation = jObj.optString("city");

                    // A cached buddy takes the city as given, even when empty, is written back
                    // through bulkInsertEntries, and its rowId becomes buddyId.
                    if (BuddyCache.containsAccount(JIDUtils.toXiaomiJid(buddyIdString))) {
                        this.buddyEntry = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(buddyIdString),
                                PPLCompleteRecordingActivity.this);
                        this.buddyEntry.extraJson = bedLocation;
                        List<BuddyEntry> buddyEntries = new ArrayList<BuddyEntry>(1);
                        buddyEntries.add(this.buddyEntry);
                        WifiMessage$Buddy.bulkInsertEntries(PPLCompleteRecordingActivity.this, buddyEntries, false);
                        this.buddyId = this.buddyEntry.rowId;
                    } else {
                        // An unknown buddy is inserted as type 19 and its new row id read back by
                        // account name. The city comes from the response unless it is empty or the
                        // literal text "null", in which case PplManager.getFriendCities is asked
                        // and its value used under the same test.
                        this.buddyEntry = new BuddyEntry(JIDUtils.toXiaomiJid(buddyIdString));
                        if (!TextUtils.isEmpty(bedLocation) && !"null".equalsIgnoreCase(bedLocation)) {
                            this.buddyEntry.extraJson = bedLocation;
                        } else {
                            String bedCity = (String) PplManager.getInstance()
                                .getFriendCities(PPLCompleteRecordingActivity.this, buddyIdString).get(buddyIdString);

                            if (!TextUtils.isEmpty(bedCity) && !"null".equalsIgnoreCase(bedCity)) {
                                this.buddyEntry.extraJson = bedCity;
                            }
                        }
                        this.buddyEntry.buddyType = 19;
                        WifiMessage$Buddy.insertEntry(this.buddyEntry, PPLCompleteRecordingActivity.this, false);
                        this.buddyId = WifiMessage$Buddy.getIdByAccountName(this.buddyEntry.accountId,
                                PPLCompleteRecordingActivity.this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.buddyId = 0;

            if (retry) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_DELAYED, 4000);
            }

            return false;
        }

        // 已经在碰一碰会话中的好友不算新的结果
        boolean exists = false;
        // Walks every buddy_id row from the first; query errors are only logged, leaving exists
        // false so the match stands, and the cursor is closed on every path.
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(WifiMessage.ThreadBump.CONTENT_URI,
                    new String[] { "buddy_id" }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getLong(0) == this.buddyId) {
                            exists = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            MyLog.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (exists) {
            return false;
        }

        return true;
    }

    /**
     * Starts LoadDataTask with this activity and the given context.
     */
    private void loadData(Context context) {
        LoadDataTask loadDataTask = new LoadDataTask(this, context);

        loadDataTask.execute(new Void[0]);
    }

    private void initViews() {
        this.rootLayout = (LinearLayout) findViewById(R.id.ppl_root_ll);

        this.leftButton = (ImageView) findViewById(R.id.titlebar_left_btn);
        this.rightButton = (ImageView) findViewById(R.id.titlebar_right_btn);
        this.onlineNumText = (TextView) findViewById(R.id.num_online);
        this.bumpButton = (TextView) findViewById(R.id.goto_bump_btn);
        this.pengText = (TextView) findViewById(R.id.text_pengyipeng);
        this.pengUpImage = (ImageView) findViewById(R.id.peng_up);
        this.wenanLayout = (LinearLayout) findViewById(R.id.wenan_ll);
        this.wenanText = (TextView) findViewById(R.id.wenan_text);
        this.starImage = (ImageView) findViewById(R.id.xingkong);
        this.rotateLayout = (FrameLayout) findViewById(R.id.rotate_fl);
        this.rotateBackground = (ImageView) findViewById(R.id.rotate_bg);
        this.rotateAction = (ImageView) findViewById(R.id.rotate_action);

        this.rightButton.setImageResource(R.drawable.setting_white);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The background is decoded with the screen's pixel count as the size argument, e.g. 1080
        // by 1920 gives 2,073,600, and is set before LoadBackgroundTask runs with the same
        // metrics.
        Bitmap tmpdd = ImageLoader.decodeResource(R.drawable.ppl_images_bg, dm.widthPixels * dm.heightPixels, this);

        BitmapDrawable bd = new BitmapDrawable(tmpdd);
        this.rootLayout.setBackgroundDrawable(bd);
        LoadBackgroundTask backgroundTask = new LoadBackgroundTask(this, dm);
        backgroundTask.execute(new Void[0]);
    }

    /**
     * Resets to idle, records action 2342, queues a retry request through sendResultMessage(true),
     * sets "bump_enable" true and shows the result. The network check must come after
     * sendResultMessage, because that call overwrites errorMessage with the generic text; with no
     * network the network message wins.
     */
    final void onRecordingError(boolean retry) {
        resetState();
        MiliaoStatistic.recordAction(this, 2342);

        this.errorMessage = this.getString(R.string.ppl_complete_recording_error_msg_2);
        sendResultMessage(true);

        if (!CommonUtils.isNetworkAvailable(this)) {
            this.errorMessage = this.getString(R.string.ppl_complete_recording_error_msg);
        }

        MLPreferenceUtils.setBoolean(this, "bump_enable", true);

        showResult(retry);
    }

    /**
     * Index 0 of wenanList is a placeholder so that nextInt(6), giving 0 to 5, maps 1 to 5
     * straight to the five tip strings, e.g. 3 shows wenan_3. Index 0 instead shows the online
     * count from "bump_num"; when that is null or "0", the default, it falls back to tip 1.
     */
    private void updateWenanText() {
        ArrayList<Integer> wenanList = new ArrayList<Integer>();
        wenanList.add(0);
        wenanList.add(R.string.ppl_complete_record_wenan_1);
        wenanList.add(R.string.ppl_complete_record_wenan_2);
        wenanList.add(R.string.ppl_complete_record_wenan_3);
        wenanList.add(R.string.ppl_complete_record_wenan_4);
        wenanList.add(R.string.ppl_complete_record_wenan_5);

        int wenanIndex = new Random().nextInt(6);

        if (wenanIndex == 0) {
            this.wenanLayout.setVisibility(View.VISIBLE);
            this.wenanText.setVisibility(View.GONE);
            String num = MLPreferenceUtils.getString(PPLCompleteRecordingActivity.this, "bump_num", "0");

            if ((num != null) && (!num.equals("0"))) {
                this.onlineNumText.setText(num);
            } else {
                this.wenanText.setVisibility(View.VISIBLE);
                this.wenanLayout.setVisibility(View.GONE);
                this.wenanText.setText(wenanList.get(1).intValue());
            }
        } else if (wenanIndex < 6) {
            this.wenanText.setVisibility(View.VISIBLE);
            this.wenanLayout.setVisibility(View.GONE);
            this.wenanText.setText(wenanList.get(wenanIndex).intValue());
        }
    }

    /**
     * retry true plays the button's fly-away animation; false evaluates the current state right
     * away.
     */
    private void showResult(boolean retry) {
        if (retry) {
            playSuccessAnimation();
        } else {
            handleResult();
        }
    }

    /**
     * Registered on mlWorker at the end of onCreate.
     */
    private final MLWorker.HandlerMessageListener messageListener = new CompleteRecordingMessageListener(this);

    /**
     * Loads the three sounds only while soundPool is null, so repeat calls do nothing; onDestroy
     * releases and clears it. The pool allows up to 5 streams on the music stream.
     */
    private void loadSounds() {
        if (this.soundPool == null) {
            this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
            soundIds.put(STATE_SUCCESS, this.soundPool.load(this, R.raw.flying, 1));
            soundIds.put(MSG_TIMEOUT, this.soundPool.load(this, R.raw.search, 1));
            soundIds.put(MSG_FAILED, this.soundPool.load(this, R.raw.searchlight, 1));
        }
    }

    /**
     * Clears firstPeng, resets errorMessage to the generic text and queues a MSG_RESULT carrying
     * the retry flag on mlWorker. Pending MSG_RESULT messages are removed first, so only the
     * newest request waits in the queue.
     */
    private void sendResultMessage(boolean retry) {
        firstPeng = false;
        this.errorMessage = this.getString(R.string.ppl_complete_recording_error_msg_2);

        Message msg = this.mlWorker.obtainMessage();
        msg.what = MSG_RESULT;
        msg.obj = Boolean.valueOf(retry);
        this.mlWorker.removeMessages(MSG_RESULT);
        msg.sendToTarget();
    }

    /**
     * Static bridge to the private instance method for code that holds an activity reference.
     */
    static void sendResultMessage(PPLCompleteRecordingActivity activity, boolean retry) {
        activity.sendResultMessage(retry);
    }

    /**
     * Returns to a fresh search: no buddy, idle state, search sound allowed again, no first match.
     */
    private void resetState() {
        buddyId = 0;
        setState(STATE_IDLE);
        searchSoundPlayed = false;
        firstPeng = false;
    }

    /**
     * Restores the idle layout with the bump button usable, the spinner hidden and the stars
     * invisible; runs on every resume and after a miss.
     */
    private void resetButtons() {
        bumpButton.setEnabled(true);
        bumpButton.setVisibility(View.VISIBLE);
        pengText.setVisibility(View.VISIBLE);
        pengUpImage.setVisibility(View.VISIBLE);
        rotateLayout.setVisibility(View.GONE);
        starImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds two 2-second sets for the bump button: the one started now shrinks it to nothing
     * while moving it up by half the root height minus the button height, e.g. 1600 and 200 give
     * 600 px, and the grow-and-fade-in set is handed to FirstAnimationListener. Heights read 0
     * before layout, which makes the move 0.
     */
    private void playSuccessAnimation() {
        int rootLayoutHeight = this.rootLayout.getHeight();
        ScaleAnimation scaleInAnimation = new ScaleAnimation(0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleInAnimation.setRepeatCount(0);
        scaleInAnimation.setDuration(2000);
        AlphaAnimation alphaInAnimation = new AlphaAnimation(0, 1f);
        alphaInAnimation.setRepeatCount(0);
        alphaInAnimation.setDuration(2000);
        AnimationSet animationSetIn = new AnimationSet(true);
        animationSetIn.addAnimation(scaleInAnimation);
        animationSetIn.addAnimation(alphaInAnimation);

        ScaleAnimation scaleOutAnimation = new ScaleAnimation(1, 0, 1, 0,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleOutAnimation.setRepeatCount(0);
        scaleOutAnimation.setDuration(2000);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                -(rootLayoutHeight / 2 - this.bumpButton.getHeight()));
        translateAnimation.setRepeatCount(0);
        translateAnimation.setDuration(2000);
        AnimationSet animationSetOut = new AnimationSet(true);
        animationSetOut.addAnimation(scaleOutAnimation);
        animationSetOut.addAnimation(translateAnimation);

        animationSetOut.setAnimationListener(new FirstAnimationListener(this, animationSetIn));
        bumpButton.startAnimation(animationSetOut);
    }

    /**
     * Re-enables the three buttons that handleResult disabled during the search. A match with
     * firstPeng set but no recording stored under "ppl_att_id" only shows a toast; any other match
     * pauses the current stream, plays sound key 3 and opens PPLComposeActivity with the buddy id,
     * the first-match flag and the voice URL. No match shows errorMessage and restores the idle
     * layout.
     */
    private void onSuccess() {
        bumpButton.setEnabled(true);
        rightButton.setEnabled(true);
        leftButton.setEnabled(true);

        if (buddyId != 0) {
            if (firstPeng &&
                    AttachmentUtils.getAttachment(MLPreferenceUtils.getLong(this,
                            "ppl_att_id", -1L), this) == null) {
                Toast.makeText(this, getString(R.string.ppl_complete_recording_recordfail),
                        Toast.LENGTH_LONG).show();
            } else {
                if (soundEnabled) {
                    this.soundPool.pause(this.soundStreamId);
                    this.soundStreamId = this.soundPool.play(soundIds.get(3).intValue(), 1, 1, 0, 0, 1);
                }

                // Set so onPause fades this screen out while the compose screen opens.
                animateExit = true;
                Intent intent = new Intent(this, PPLComposeActivity.class);
                intent.putExtra("buddyIdFromIntent", this.buddyId);
                intent.putExtra("isFirstPeng", this.firstPeng);
                intent.putExtra("voice_url", voiceUrl);
                startActivity(intent);
            }
        } else {
            ToastUtil.showToastText(this, this.errorMessage);
            resetButtons();
        }
    }

    /**
     * Success hands off to onSuccess and failure shows errorMessage and resets; the idle state
     * disables the buttons, shows the search view and starts one 1-second fade-in spin on both
     * spinner images.
     */
    final void handleResult() {
        if (getState() == STATE_SUCCESS) {
            onSuccess();
        } else if (getState() == STATE_FAILED) {
            ToastUtil.showToastText(this, this.errorMessage);
            resetButtons();
        } else {
            bumpButton.setEnabled(false);
            rightButton.setEnabled(false);
            leftButton.setEnabled(false);
            bumpButton.setVisibility(View.VISIBLE);
            bumpButton.setBackgroundResource(R.drawable.ppl_button_peng_2);
            pengText.setVisibility(View.INVISIBLE);
            pengUpImage.setVisibility(View.INVISIBLE);
            starImage.setVisibility(View.VISIBLE);

            // The fade and the rotation are built once and reused on later calls; the rotation
            // turns 0 to 360 degrees around the view's centre.
            if (fadeInAnimation == null) {
                fadeInAnimation = new AlphaAnimation(0, 1f);
                fadeInAnimation.setRepeatCount(0);
                fadeInAnimation.setDuration(1000);
            }

            if (rotateAnimation == null) {
                this.rotateAnimation = new RotateAnimation(0, 360,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
                rotateAnimation.setRepeatCount(0);
                rotateAnimation.setDuration(1000);
            }

            // rotateSet is kept across calls but cleared below when the search sound starts, so
            // the next idle call rebuilds it with a fresh SecondAnimationListener.
            if (this.rotateSet == null) {
                this.rotateSet = new AnimationSet(true);
                this.rotateSet.addAnimation(fadeInAnimation);
                this.rotateSet.addAnimation(rotateAnimation);
                this.rotateSet.setAnimationListener(new SecondAnimationListener(this));
            }

            // The background swapped to ppl_button_peng_2 above is set back before hiding the
            // button, so it looks normal when resetButtons shows it again.
            this.bumpButton.setBackgroundResource(R.drawable.ppl_btn_peng);
            this.bumpButton.setVisibility(View.GONE);
            this.rotateLayout.setVisibility(View.VISIBLE);
            this.rotateBackground.startAnimation(this.rotateSet);
            this.rotateAction.startAnimation(this.rotateSet);

            MyLog.info("PPLCompleteRecording:开始第二步的动画！");

            // The sound plays only with sound enabled and once per search, since searchSoundPlayed
            // stays set until resetState.
            if (!soundEnabled || searchSoundPlayed) {
                return;
            }

            searchSoundPlayed = true;
            this.rotateSet = null;
            this.soundStreamId = this.soundPool.play(soundIds.get(2).intValue(), 1, 1, 0, 0, 1);
        }
    }

    /**
     * Builds a new popup under the right button with history, re-record, sound switch and settings
     * entries; the sound entry's label offers the opposite of the current soundEnabled value. The
     * empty background drawable, with setOutsideTouchable, lets a touch outside the popup dismiss
     * it.
     */
    final void showPopupMenu() {
        View popupViews = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ppl_pop_up, null);
        int width = getResources().getDimensionPixelSize(R.dimen.ppl_popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.ppl_popup_height);
        popupWindow = new PopupWindow(popupViews, width, height);
        TextView history = (TextView) popupViews.findViewById(R.id.ppl_history);
        history.setOnClickListener(new HistoryClickListener(this));

        TextView rerecord = (TextView) popupViews.findViewById(R.id.ppl_re_record);
        rerecord.setOnClickListener(new RerecordClickListener(this));

        TextView sound = (TextView) popupViews.findViewById(R.id.ppl_sound);

        if (soundEnabled) {
            sound.setText(R.string.ppl_pop_close_sound);
        } else {
            sound.setText(R.string.ppl_pop_open_sound);
        }

        sound.setOnClickListener(new SoundSwitchClickListener(this, sound));

        TextView setting = (TextView) popupViews.findViewById(R.id.ppl_setting);
        setting.setOnClickListener(new OpenSettingClickListener(this));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Shifted 9 px left and up from the button's lower-left corner.
        popupWindow.showAsDropDown(this.rightButton, -9, -9);
    }

    /**
     * Uses the app-wide coordinates only when both are non-zero, so a location with either value
     * exactly 0 counts as unknown; otherwise asks LocationFinder with a 5000 ms timeout and leaves
     * the fields unchanged here. Failures are only printed.
     */
    private void requestLocation() {
        if ((AppGlobals.latitude != 0) && (AppGlobals.longitude != 0)) {
            this.latitude = String.valueOf(AppGlobals.latitude);
            this.longitude = String.valueOf(AppGlobals.longitude);
        } else {
            LocationFinder locationFinder = new LocationFinder(this);

            try {
                locationFinder.setResponded(false);
                locationFinder.setTimeout(5000);
                locationFinder.requestLocation(new RecordingLocationCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PPLCompleteRecordingActivity() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Cleared before leaving so onPause skips the fade transition and pauses the sound.
        animateExit = false;
        super.onBackPressed();
    }

    /**
     * Views and the sound setting come before loadSounds and the listeners that use them, and the
     * requested orientation is saved so onPause can restore it. With no network a dialog warns but
     * the screen still loads. The worker listener is added last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ppl_complete_recording_activity);
        initViews();
        soundEnabled = MLPreferenceUtils.getBoolean(this, "ppl_sound_switch", true);

        loadSounds();

        if (NetworkUtils.getNetworkType(this) < 0) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.network_unavailable);
            dialog.setMessage(getResources().getString(R.string.reconnection_notification));
            dialog.setButton(-1, getResources().getString(R.string.ok_button), new NetworkWarnConfirmListener(this));
            dialog.show();
        }

        updateWenanText();
        loadData(this);
        leftButton.setOnClickListener(new RecordingBackClickListener(this));
        rightButton.setOnClickListener(new SettingClickListener(this));
        bumpButton.setOnClickListener(new CompleteRecordingClickListener(this));
        originalOrientation = this.getRequestedOrientation();
        handler = new CompleteRecordingHandler(this);
        mlWorker.addListener(messageListener);
    }

    /**
     * Releases the sound pool and clears it so a later loadSounds would recreate it, then quits
     * mlWorker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }

        if (this.mlWorker != null) {
            this.mlWorker.quit();
        }
    }

    /**
     * Back closes an open popup and consumes the key; any other key, or back with no popup
     * showing, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode != KeyEvent.KEYCODE_BACK) || (this.popupWindow == null) || (!this.popupWindow.isShowing())) {
            return super.onKeyDown(keyCode, event);
        }

        this.popupWindow.dismiss();
        return true;
    }

    /**
     * Puts back the orientation saved in onCreate. Leaving with animateExit set fades out; leaving
     * by back pauses the current sound instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setRequestedOrientation(originalOrientation);
        if (animateExit) {
            overridePendingTransition(0, R.anim.ppl_fade);
        }

        if ((!animateExit) && (this.soundPool != null)) {
            this.soundPool.pause(this.soundStreamId);
        }

        UserGuideDialogUtils.dismissGuide();
    }

    /**
     * Each resume restores the idle layout and runs a pending error once. The guide shows only on
     * the first resume ever, as the "first_ppl_completerecording" flag is stored right away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetButtons();

        if (hasPendingError) {
            hasPendingError = false;
            onRecordingError(false);
        }

        ArrayList<UserGuideDialogUtils.GuideItem> ggList = new ArrayList<UserGuideDialogUtils.GuideItem>();
        if (!PreferenceUtils.getBoolean(this, "first_ppl_completerecording")) {
            ggList.add(new UserGuideDialogUtils.GuideItem(R.string.ppl_newhand_ship, R.drawable.newhand_pop_center_down, UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_CENTER_BOTTOM, getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_exchange_right), getResources().getDimensionPixelSize(R.dimen.user_guide_ppl_ship_bottom)));
            PreferenceUtils.setBoolean(this, "first_ppl_completerecording", true);
        }
        if (!ggList.isEmpty()) {
            UserGuideDialogUtils.showGuide(ggList, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location is requested every time the screen becomes visible.
        requestLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
