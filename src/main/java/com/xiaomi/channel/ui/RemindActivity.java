/*
 * Entry screen for new reminders: text comes from a FloatInputDialog, and voice is recorded while
 * inputVoiceButton is held. The touch listener, RemindHandler and RemindRecordCallback share the
 * package-private views and recorder. They use isInsideRecordArea and updateRecordingHint to
 * switch between record and cancel feedback, and deleteRecording or finishRecording to end a take.
 * A valid recording is passed to RemindSetTimeActivity together with the recipient extras this
 * screen received.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.AudioRecorder;
import com.xiaomi.channel.common.controls.FloatInputDialog;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.control.AudioRecorderRing;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

import java.io.File;

public class RemindActivity extends Activity {
    AudioRecorder audioRecorder;

    AudioRecorderRing recorderRing;

    View preparingView;

    View recordingPanel;

    TextView recordHintText;

    ImageView removeRecordingIcon;
    
    private TextView showRemindListButton;

    private TextView inputTextButton;

    TextView inputVoiceButton;

    FloatInputDialog textInputDialog;

    Handler uiHandler;
    
    private ImageView alarmIcon;

    /**
     * 所要提交的提醒的内容类型，值参见 {@link #REMIND_TXT} {@link #REMIND_AUDIO}
     * {@link #REMIND_WIFICHAT_MSG} {@link #REMIND_ONLINE_STATUS}
     */
    public static final String REMIND_CONTENT_TYPE = "remind_content_type";

    /**
     * 文本提醒类型
     */
    public static final int REMIND_TXT = 0;

    /**
     * 语音提醒类型
     */
    public static final int REMIND_AUDIO = 1;

    /**
     * 聊天消息提醒类型
     */
    public static final int REMIND_WIFICHAT_MSG = 2;

    /**
     * 在线状态提醒类型
     */
    public static final int REMIND_ONLINE_STATUS = 3;

    /**
     * {@link #REMIND_CONTENT_TYPE} 为 {@link #REMIND_TXT} 时，发起
     * RemindSetTimeActivity所需要的提醒内容，提醒文本 String
     */
    public static final String REMIND_TEXT_CONTENT = "remind_text_content";

    /**
     * {@link #REMIND_CONTENT_TYPE} 为 {@link #REMIND_AUDIO}
     * 时，发起RemindSetTimeActivity所需要的提醒内容，语音时间长度 int
     */
    public static final String REMIND_AUDIO_TIME_LENGTH = "remind_audio_time_length";

    /**
     * {@link #REMIND_CONTENT_TYPE} 为 {@link #REMIND_AUDIO}
     * 时，发起RemindSetTimeActivity所需要的提醒内容，录音文件路径 String
     */
    public static final String REMIND_AUDIO_PATH = "remind_audio_path";

    /**
     * 提醒时选择时间后是否需要跳转到选择接收人界面
     */
    public static final String IS_SHOW_RECIPIENT_ACTIVITY = "is_show_recipient_activity";

    /**
     * 指定发提醒给某个用户
     */
    public static final String TARGET_ACCOUNT_NAME = "target_account_name";

    private static final int RECORD_START = 0;

    private static final int RECORD_OK = 1;

    /**
     * Used twice in finishRecording: as the minimum recorder duration and as the minimum file
     * length in bytes.
     */
    private static final int RECORD_REACH_TIME_MAX = 1000;
    
    private static final int RECORD_STOP_DELAY = 60;

    private static final int AM_DELAY = 100;

    private static final int TIME_MAX = 5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_activity);
        showRemindListButton = (TextView) findViewById(R.id.show_remind_list_btn);
        inputTextButton = (TextView) findViewById(R.id.input_text_remind);
        inputVoiceButton = (TextView) findViewById(R.id.input_voice_remind);
        alarmIcon = (ImageView) findViewById(R.id.alarm_icon);
        alarmIcon.setOnClickListener(new RemindShortcutListener(this));
        
        recordingPanel = findViewById(R.id.audio_record_recording);
        removeRecordingIcon = (ImageView) findViewById(R.id.remove_recording_imageview);
        preparingView = recordingPanel.findViewById(R.id.preparing);
        recorderRing = (AudioRecorderRing) recordingPanel.findViewById(R.id.recorder_ring);
        recordHintText = (TextView) recordingPanel.findViewById(R.id.pls_say_sth);
        recorderRing.bindViews(R.id.foreground_image, R.id.background_image);
        
        showRemindListButton.setOnClickListener(new RemindOpenListListener(this));
        inputTextButton.setOnClickListener(new RemindSendListener(this));
        
        // Must exist before RemindRecordCallback is built, since the callback is given uiHandler.
        uiHandler = new RemindHandler(this);
        inputVoiceButton.setOnTouchListener(new RemindVoiceTouchListener(this));
        
        showTextRemindDialog();
        audioRecorder = new RemindRecordCallback(this, this, uiHandler);
    }
    
    private void showTextRemindDialog() {
        // The owner's buddy entry may be missing; the dialog then gets a null thumbnail name.
        long accountId = WifiMessage$Buddy.getOwnerBuddyId(this);
        BuddyEntry owner = BuddyCache.getById(accountId, this);
        String thumbNailName = owner == null ? null :
                PhotoNameUtil.getThumbnailName(owner.photoUrl);
        textInputDialog = new FloatInputDialog(this, false, thumbNailName, "",
                new RemindTextInputListener(this));
        textInputDialog.setSendText(getString(R.string.ok_button));
        // The text reminder is limited to 66 characters.
        textInputDialog.setMaxLength(66);
        textInputDialog.setHint(getString(R.string.remind_text_input_hint));
        
        // Also wires the back button, so this method must run after setContentView.
        View close = findViewById(R.id.back_btn);
        close.setOnClickListener(new RemindCloseListener(this));
    }
    
    /**
     * Inclusive bounds test in screen coordinates. For example, a panel at (100, 200) that is
     * 300x150 accepts x from 100 to 400 and y from 200 to 350.
     */
    final boolean isInsideRecordArea(int absX, int absY) {
        int imageWidth = recordingPanel.getWidth();
        int imageHeight = recordingPanel.getHeight();
        int[] loc = new int[2];
        recordingPanel.getLocationOnScreen(loc);

        return absX >= loc[0] && absX <= loc[0] + imageWidth && absY >= loc[1]
                && absY <= loc[1] + imageHeight;
    }
    
    final void deleteRecording() {
        // A null or empty path means no file was created, so nothing is deleted.
        if (!TextUtils.isEmpty(this.audioRecorder.getFilePath())) {
            new File(this.audioRecorder.getFilePath()).delete();
        }
    }
    
    /**
     * 根据当前触点是否在录音面板区域内切换提示文字、录音圆圈和取消图标
     * 
     * @param absX 触点绝对X坐标
     * @param absY 触点绝对Y坐标
     */
    final void updateRecordingHint(int absX, int absY) {
        // Inside the panel, releasing cancels, so the ring is replaced by the remove icon.
        if (isInsideRecordArea(absX, absY)) {
            recorderRing.setVisibility(View.GONE);
            removeRecordingIcon.setVisibility(View.VISIBLE);
            recordHintText.setText(R.string.recording_release_cancel_hint);
        } else {
            recorderRing.setVisibility(View.VISIBLE);
            removeRecordingIcon.setVisibility(View.GONE);
            recordHintText.setText(R.string.pls_talk);
        }
    }

    final void finishRecording() {
        // Three outcomes: a duration below the threshold deletes the file; a file shorter than the
        // threshold in bytes is deleted, with a toast only if it holds some bytes; anything else
        // goes on to set the reminder time.
        int timeLength = (int) audioRecorder.getDuration();
        // ignore really short record
        if (timeLength < RECORD_REACH_TIME_MAX) {
            deleteRecording();
        } else {
            // ensure the file has content before go next step
            File file = new File(audioRecorder.getFilePath());
            if(file.length() < RECORD_REACH_TIME_MAX){
                if (file.length() > 0) {
                    Toast.makeText(this, R.string.recording_error, Toast.LENGTH_SHORT).show();
                }
                file.delete();
            }else{
                // Duration is capped at 60000 and then sent with 500 added, so 75000 becomes 60500
                // and 3000 becomes 3500.
                timeLength = timeLength > 60000 ? 60000 : timeLength;
                Intent i = new Intent(RemindActivity.this, RemindSetTimeActivity.class);
                i.putExtra(REMIND_CONTENT_TYPE, REMIND_AUDIO);
                i.putExtra(REMIND_AUDIO_TIME_LENGTH, timeLength + 500);
                i.putExtra(REMIND_AUDIO_PATH, audioRecorder.getFilePath());
                // The recipient screen is shown by default unless the caller set false; the target
                // account is passed on as received and may be null.
                i.putExtra(IS_SHOW_RECIPIENT_ACTIVITY,
                        this.getIntent().getBooleanExtra(IS_SHOW_RECIPIENT_ACTIVITY, true));
                i.putExtra(TARGET_ACCOUNT_NAME,
                        this.getIntent().getStringExtra(TARGET_ACCOUNT_NAME));
                startActivity(i);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // A recording still running when the screen loses focus is stopped here.
        if (audioRecorder.isRecording()) {
            audioRecorder.stopRecording(true);
        }
    }
}
