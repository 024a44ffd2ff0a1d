/*
 * Lets the user pick when a reminder fires and who receives it, then stores it and sends it. Three
 * wheels choose the moment: one of 30 days starting today, an hour, and a minute in 5-minute
 * steps. A dialog picks the repeat days. The content is either text or a recorded audio clip,
 * taken from the launching intent. The wheels, buttons and dialogs hand their events to listener
 * objects that receive this activity, so the package-visible fields below are the state they share
 * with it. Once recipients come back in onActivityResult, the reminder is inserted, optionally
 * scheduled for the sender, sent to each recipient, and the activity finishes.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.controls.wheel.ArrayWheelAdapter;
import com.xiaomi.channel.common.controls.wheel.NumericWheelAdapter;
import com.xiaomi.channel.common.controls.wheel.OnWheelChangedListener;
import com.xiaomi.channel.common.controls.wheel.WheelView;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.service.receiver.RemindManagerReceiver;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.ui.bigGroup.MucMessageCache;
import com.xiaomi.channel.ui.bigGroup.MucMessageProcessor;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemindSetTimeActivity extends Activity {

    /**
     * Reminder moment in epoch milliseconds. It is stored with the reminder row, formatted into
     * the message body, and sent as a string to each recipient.
     */
    long remindTime;
    String textContent;
    Attachment attachment;
    private int contentType;
    private int audioLength = 0;
    /**
     * Loaded in onCreate from remind_week_days and indexed by Calendar.DAY_OF_WEEK - 1, so Sunday
     * (1) maps to index 0.
     */
    private String[] weekDays; // 一星期7天
    /**
     * Appended after every receiver, including the last, so two receivers a and b become "a::b::".
     */
    public static final String RECEIVER_SEPARATOR = "::";
    /**
     * Twelve labels, so wheel index i stands for minute 5 * i; index 7 is "35".
     */
    static final String[] MINUTES = new String[] {"00", "05", "10", "15", "20", "25", "30", "35",
            "40", "45", "50", "55"};
    private String[] dayLabels = new String[30]; // 显示的天数
    /**
     * Kept index-aligned with dayLabels, so the label at index 3 and the key at index 3 name the
     * same calendar day.
     */
    String[] dayKeys = new String[30]; // 每天对应的yyyy-MM-dd
    private TextView remindText;
    TextView repeatModeText;
    private FrameLayout audioRecordLayout;
    SoundPlayLayout soundPlayLayout;
    private TextView okButton, cancelButton; // 确定 取消按钮
    WheelView dayWheel;
    WheelView hourWheel;
    WheelView minuteWheel;
    /**
     * The two day arrays are sized with a literal 30, so they must change together with this count
     * or initDays writes past their end.
     */
    private static final int DAY_COUNT = 30; // 一个月, 显示的天数
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_MONTH_DAY = "MM-dd";
    private static final String FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm";
    /**
     * Holds one dayKeys entry, a yyyy-MM-dd string, not the visible label.
     */
    String selectedDay;
    /**
     * The hour as an unpadded number string, such as "9", not the "%02d" text the wheel shows.
     */
    String selectedHour;
    String selectedMinute;
    /**
     * Starts with bits 0, meaning no repeat. getDays supplies the dialog's checked items, and
     * getBits is stored with the reminder and sent to recipients.
     */
    WifiMessage$Remind.DaysOfWeek daysOfWeek = new WifiMessage$Remind.DaysOfWeek(0);

    private TextView audioLengthText;

    /**
     * True stores receiveType 0 and broadcasts the alarm for the sender; false stores receiveType
     * 1 and schedules nothing locally.
     */
    boolean remindMe = true;

    ImageView remindMeToggle;
    
    /**
     * One listener instance is shared by all three wheels, so it has to tell them apart itself.
     */
    private OnWheelChangedListener wheelChangedListener = new RemindWheelListener(this);

    
    /**
     * Formats a remind time for display.
     * @param time: time in milliseconds
     * @param daysOfWeek: days of week selected
     * @param context: context
     * @return format time string
     */
    public static String formatRemindTime(long time, WifiMessage$Remind.DaysOfWeek daysOfWeek, Context context) {
        // A one-time reminder prints its full date and time, with the year dropped when it is this
        // year. A repeating reminder prints "today" or "tomorrow" with the time, otherwise a date,
        // plus the weekday when it falls in the same year. In the today/tomorrow texts the minute
        // is zero-padded by hand but the hour is not, so 9:05 shows as "9:05".
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        String result = "";
        if (!daysOfWeek.isRepeating()) {
            //once 
            if (c.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
                SimpleDateFormat formatDate = new SimpleDateFormat(FORMAT_DATE_TIME);
                result = formatDate.format(new Date(time));
            } else {
                SimpleDateFormat formatDate = new SimpleDateFormat(FORMAT_MONTH_DAY_TIME);
                result = formatDate.format(new Date(time));
            }
        } else {
            //everyday everyweek everymonth
            if (isSameDay(c, today)) {
                //today 14:40
                result = context.getString(R.string.remind_text_today) + " " + c.get(Calendar.HOUR_OF_DAY) +
                        ":" + (c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));
            } else {
                // Moving today forward one day lets the same isSameDay test detect tomorrow. It
                // also means the year comparison below uses tomorrow's year.
                today.add(Calendar.DAY_OF_YEAR, 1);
                if (isSameDay(c, today)) {
                    //tomorrow 14:40
                    result = context.getString(R.string.remind_text_tomorrow) + " " + c.get(Calendar.HOUR_OF_DAY) +
                            ":" + (c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));
                } else if (c.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
                    //yyyy-MM-dd 14:40
                    SimpleDateFormat formatDay = new SimpleDateFormat(FORMAT_DATE);
                    // SimpleDateFormat.format accepts the long as epoch milliseconds. DateUtils
                    // with FORMAT_24HOUR adds the time part in 24-hour form.
                    result = formatDay.format(time) + " " +
                            DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME |
                                    DateUtils.FORMAT_24HOUR);
                } else {
                    //10-11 sunday 14:40
                    SimpleDateFormat formatDay = new SimpleDateFormat(FORMAT_MONTH_DAY);

                    // The weekday name comes from remind_week_days at DAY_OF_WEEK - 1, the same
                    // indexing weekDays uses.
                    result = formatDay.format(time) + " " +
                            context.getResources().getStringArray(R.array.remind_week_days)
                                    [c.get(Calendar.DAY_OF_WEEK) - 1] +
                            " " +
                            DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME |
                                    DateUtils.FORMAT_24HOUR);

                }
            }
        }
        return result;
    }

    /**
     * Compares only year, month and day of month, so two moments on the same calendar day match
     * whatever their times.
     */
    private static boolean isSameDay(Calendar c, Calendar today) {
        return c.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                c.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Index 0 is labelled today and index 1 tomorrow. Indexes 2 to 29 each advance the calendar by
     * one day and get a "MM-dd weekday" label. Calendar.add rolls over month and year ends, so
     * keys stay valid across them. weekDays must already be loaded.
     */
    private void initDays(String[] days, String[] daysKeys) {
        SimpleDateFormat formatDay = new SimpleDateFormat(FORMAT_MONTH_DAY);
        SimpleDateFormat formatKey = new SimpleDateFormat(FORMAT_DATE);

        Calendar c = Calendar.getInstance();
        days[0] = getString(R.string.remind_text_today);
        daysKeys[0] = formatKey.format(c.getTime());

        days[1] = getString(R.string.remind_text_tomorrow);
        c.add(Calendar.DAY_OF_YEAR, 1);
        daysKeys[1] = formatKey.format(c.getTime());

        for (int i = 2; i < DAY_COUNT; i++) {
            c.add(Calendar.DAY_OF_YEAR, 1);
            days[i] = formatDay.format(c.getTime()) 
                    + " " + weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
            daysKeys[i] = formatKey.format(c.getTime());
        }
    }

    /**
     * The checked state comes from daysOfWeek.getDays(), read in parallel with the
     * remind_repeat_mode_week_days labels. Toggles, OK and cancel go to three listener objects
     * that receive this activity.
     */
    final void showRepeatDialog() {
        new AlertDialog.Builder(this).setTitle(
                R.string.remind_set_repeat_day).setMultiChoiceItems(
                getResources().getStringArray(
                        R.array.remind_repeat_mode_week_days),
                daysOfWeek.getDays(), new RepeatChoiceListener(this))
                .setPositiveButton(R.string.ok_button,
                        new RepeatConfirmListener(this))
                .setNegativeButton(R.string.cancel,
                        new RepeatDaysDialogListener(this))
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the activity open. RESULT_OK always finishes it,
        // even when no recipients come back or the request code differs.
        if (resultCode == Activity.RESULT_OK) {
            // Only the result for this request code is treated as a recipient list.
            if (requestCode == RecipientsSelectActivity.DEFAULT_MAX_SELECTION) {
                // One timestamp serves as both id arguments for every message stored in this
                // batch.
                long phoneSmsId = System.currentTimeMillis();
                String[] to = data.getStringArrayExtra("ext_sel_recips");

                // add Remind
                if (null != to && to.length > 0) {
                    StringBuilder receivers = new StringBuilder();
                    long receiveType = remindMe ? 0 : 1;

                    for (String receiver : to) {
                        // Order matters: a receiver containing "@" is kept as is even if it also
                        // contains "muc". A "muc" receiver without "@" becomes a muc jid, and
                        // anything else becomes a full jid.
                        if (receiver.contains("@")) {
                            //group message
                            receivers.append(receiver + RECEIVER_SEPARATOR);
                        } else if (receiver.contains("muc")) {
                            //big chat group
                            receivers.append(JIDUtils.toMucJid(receiver) + RECEIVER_SEPARATOR);
                        }else {
                            //normal chat message
                            receivers.append(JIDUtils.toFullJid(receiver) + RECEIVER_SEPARATOR);
                        }
                    }
                    // Content type 0 is text; any other value takes the audio path.
                    if (contentType == 0) {
                        //text content
                        String fromName = WifiMessage$Buddy.getBuddyLabelByAccount(
                                XiaoMiAccount.getBareJidFor(this), this);
                        SimpleDateFormat formatDate = new SimpleDateFormat(FORMAT_DATE_TIME);
                        // The body carries the sender label, the formatted reminder time and the
                        // text, so recipients see all three.
                        String mReminderText = getString(
                                R.string.remind_compatible_body_new, fromName,
                                formatDate.format(new Date(remindTime)), textContent);

                        // add Remind
                        long id = WifiMessage$Remind.insertRemindForBuddy(
                                ChannelApplication.nextSid(this), remindTime, textContent,
                                WifiMessage$Buddy.getOwnerBuddyId(this),
                                receiveType, daysOfWeek.getBits(), receivers.toString(),
                                this);
                        // set up the notification
                        if (remindMe) {
                            // The id of the inserted reminder row is appended to CONTENT_URI, so
                            // the receiver can find the reminder it must schedule.
                            Intent addRemind = new Intent(this, RemindManagerReceiver.class);
                            addRemind.setAction("com.xiaomi.channel.add_remind_alarm");
                            addRemind.setData(ContentUris.withAppendedId(
                                    WifiMessage$Remind.CONTENT_URI, id));
                            this.sendBroadcast(addRemind);
                        }

                        //send remind message
                        for (String receiver : to) {
                            // The receiver account is resolved to a buddy row id, and that row's
                            // type decides how the message is stored and sent.
                            int buddyProvider = WifiMessage$Buddy.getIdByAccountName(receiver, this);
                            int type = WifiMessage$Buddy.getTypeById(buddyProvider, this);
                            if (BuddyEntry.isGroup(type)) {
                                // Group type 18 goes through the muc cache and processor. Other
                                // group types and single buddies are stored as Sms rows, with
                                // buddyProvider placed in a different constructor slot for groups
                                // than for single buddies.
                                if (type == 18) {
                                    MucMessage mucMessage = new MucMessage();
                                    mucMessage.setBody(mReminderText);
                                    mucMessage.setFromId(XiaoMiAccount.getInstance(this).getMiId());
                                    mucMessage.setSendTime(System.currentTimeMillis());
                                    mucMessage.setToId(receiver);
                                    mucMessage.setMessageType(18);
                                    mucMessage.setInbound(false);
                                    // Linking the reminder row id lets the cached message refer
                                    // back to the stored reminder.
                                    mucMessage.setRemindId(id);
                                    mucMessage.setGroupId(receiver);
                                    MucMessageCache.getInstance().cacheMessage(mucMessage, this);
                                    MucMessageProcessor.getInstance(this).sendRemindMessage(mReminderText, JIDUtils.toMucJid(receiver),
                                            String.valueOf(mucMessage.getMsgId()), String.valueOf(remindTime),
                                            textContent, null, String.valueOf(daysOfWeek.getBits()), true);
                                    // This sends the message after sendRemindMessage has read its id,
                                    // which the cache assigned when the message was added.
                                    MucMessageProcessor.getInstance(this).postSendMessage(mucMessage);
                                } else {
                                    //insert to database
                                    long smsRowId = WifiMessage$Sms.insertMessage(
                                            new MessageData(mReminderText, false, true, 1,
                                                    phoneSmsId, phoneSmsId,
                                                    0L, null,
                                                    buddyProvider, 18, null,
                                                    0L, id, null), this);
                                    // The stored row id becomes the message id, and the receiver
                                    // is sent as a full jid. The first boolean is true here and
                                    // false for single buddies.
                                    MLServiceClient.sendAlarmMessage(mReminderText, JIDUtils.toFullJid(receiver), Long.toString(smsRowId),
                                            String.valueOf(remindTime), textContent, null, String.valueOf(daysOfWeek.getBits()),
                                            true, true, this);
                                }
                            } else {
                                //insert to database
                                long rowId = WifiMessage$Sms.insertMessage(
                                        new MessageData(mReminderText, false, true, 1,
                                                phoneSmsId, phoneSmsId,
                                                buddyProvider, null,
                                                0L, 18, null,
                                                0L, id, null), this);
                                // A single buddy is addressed by the receiver string exactly as
                                // selected, without jid conversion.
                                MLServiceClient.sendAlarmMessage(mReminderText, receiver, String.valueOf(rowId),
                                        String.valueOf(remindTime), textContent, null,
                                        String.valueOf(daysOfWeek.getBits()), false, true, this);
                            }
                        }
                    } else {
                        //audio content
                        String fromName = WifiMessage$Buddy.getBuddyLabelByAccount(
                                XiaoMiAccount.getBareJidFor(this), this);
                        // The audio body carries only the sender label; the clip travels in the
                        // attachment.
                        String mReminderText = getString(
                                R.string.remind_compatible_body, fromName);

                        //replace jids containing '@' with bare jids
                        String[] bareTo = new String[to.length];
                        // Entries containing "@" are reduced to bare jids; others pass through
                        // unchanged. SendRemindTask gets both the bare and the original lists,
                        // plus the receivers string and batch timestamp, and does the storing and
                        // sending in the background.
                        for(int i = 0; i < to.length; i++) {
                            if (to[i].contains("@")) {
                                bareTo[i] = JIDUtils.toBareJid(to[i]);
                            } else {
                                bareTo[i] = to[i];
                            }
                        }
                        //send audio remind
                        new SendRemindTask(RemindSetTimeActivity.this, bareTo,
                                receiveType, receivers, to, mReminderText, phoneSmsId).execute();
                    }
                }
            }
            // Finishing runs before the follow-up navigation, so this screen never stays under the
            // tab screen.
            finish();
            // The extra defaults to true, so callers that omit it are returned to the tab activity
            // with FLAG_ACTIVITY_CLEAR_TOP.
            if (getIntent().getBooleanExtra(
                    "is_show_recipient_activity", true)) {
                Intent intent = new Intent(this, XMTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_set_time_activity);
        // Must run before initDays, which reads weekDays for every label from index 2 on.
        weekDays = getResources().getStringArray(R.array.remind_week_days);
        initDays(dayLabels, dayKeys);
        remindText = (TextView) findViewById(R.id.remind_text_tv);
        remindText.setMovementMethod(ScrollingMovementMethod.getInstance());
        audioRecordLayout = (FrameLayout) findViewById(R.id.remind_audio_record);
        soundPlayLayout = (SoundPlayLayout) findViewById(R.id.remind_audio_play);
        audioLengthText = (TextView) findViewById(R.id.audio_record_play_length);

        okButton = (TextView) findViewById(R.id.remind_set_ok_btn);
        cancelButton = (TextView) findViewById(R.id.remind_set_cancel_btn);
        remindMeToggle = (ImageView) findViewById(R.id.is_remind_me_toggle);
        remindMeToggle.setOnClickListener(new RemindImageToggleListener(this));
        okButton.setOnClickListener(new RemindSetTimeConfirmListener(this));
        cancelButton.setOnClickListener(new RemindSetTimeCancelListener(this));
        dayWheel = (WheelView) findViewById(R.id.remind_day);
        hourWheel = (WheelView) findViewById(R.id.remind_hour);
        minuteWheel = (WheelView) findViewById(R.id.remind_mins);

        dayWheel.setAdapter(new ArrayWheelAdapter<String>(dayLabels, dayLabels.length));
        dayWheel.addChangingListener(wheelChangedListener);
        // The starting selection is whatever item the day wheel begins on, converted to its
        // yyyy-MM-dd key.
        selectedDay = dayKeys[dayWheel.getCurrentItem()];

        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.setCyclic(true);
        hourWheel.addChangingListener(wheelChangedListener);
        // Defaults to the next hour, wrapping at midnight: at 23 the wheel starts on (23 + 1) % 24
        // = 0.
        hourWheel.setCurrentItem((Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                + 1) % 24);
        // On a 0 to 23 adapter the item index equals the hour, so the index is stored directly.
        selectedHour = "" + hourWheel.getCurrentItem();

        minuteWheel.setAdapter(new ArrayWheelAdapter<String>(MINUTES, MINUTES.length));
        minuteWheel.setCyclic(true);
        minuteWheel.addChangingListener(wheelChangedListener);
        selectedMinute = MINUTES[minuteWheel.getCurrentItem()];
        repeatModeText = (TextView) findViewById(R.id.show_repeat_mode_tv);
        View setRepeatView = findViewById(R.id.set_repeat_mode_ll);
        setRepeatView.setOnClickListener(new RemindSetTimeDoneListener(this));
        
        soundPlayLayout.setIcons(R.drawable.wall_iamges_play,R.drawable.wall_iamges_stop);
        soundPlayLayout.setOnClickListener(new RemindSetTimeVoiceListener(this));
        
        
        // A missing extra falls back to 0, the text layout.
        contentType = getIntent().getIntExtra("remind_content_type", 0);
        if (contentType == 0) {
            remindText.setVisibility(View.VISIBLE);
            audioRecordLayout.setVisibility(View.GONE);
            textContent = getIntent().getStringExtra("remind_text_content");
            SmileyParser.setSmileyText(remindText, textContent);
        } else {
            remindText.setVisibility(View.GONE);
            audioRecordLayout.setVisibility(View.VISIBLE);
            audioLength = getIntent().getIntExtra(
                    "remind_audio_time_length", 0);
            // Milliseconds are shown as whole seconds by integer division, so 4500 ms displays as
            // 4".
            audioLengthText.setText(String.format("%d\"", (audioLength / 1000)));

            File file = new File(getIntent().getStringExtra(
                    "remind_audio_path"));
            // The file keeps the name that the recorder gave it, so each audio reminder has its
            // own path.
            String audioRecordPath = CommonUtils.buildFilePath(
                    MediaTypes.getMediaDirectory(3), file.getName());
            File newFile = new File(audioRecordPath);
            file.renameTo(newFile);
            // The attachment is built from the moved file, using its new path and size and the
            // duration in whole seconds.
            attachment = new Attachment(AttachmentUtils.getMimeType(
                    10, audioRecordPath), newFile
                    .getName(), "", audioRecordPath, newFile.length(),
                    0, (audioLength / 1000));
           soundPlayLayout.setAttachment(attachment); 
           // Reset to the default state so the play control starts idle for the new attachment.
           soundPlayLayout.refreshState(SoundPlayLayout.DEFAULT_STATE);
           
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any clip still playing once the screen leaves the foreground.
        PlaybackManager.getInstance(this).stop();
    }



}
