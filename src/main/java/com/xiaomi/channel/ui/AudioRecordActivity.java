/*
 * Records a voice clip through a touch listener on the hold button and keeps it only if it lasts
 * at least one second and its file has at least 1000 bytes. The clip is wrapped in an Attachment
 * and returned through the result intent, with an optional text description. A RecordStateCallback
 * recorder paired with a RecordTimerHandler runs the recording, and onRecordFinished discards the
 * file, shows the recorded state for review, or returns at once when skipDescription is set.
 * updateCancelState swaps the ring and hint depending on whether a point lies inside
 * recordingView. A separate edit panel, capped at 140 characters, is filled from the description
 * field when shown, and Back closes it before the screen.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioRecorder;
import com.xiaomi.channel.control.AudioRecorderRing;
import com.xiaomi.channel.control.SoundPlayLayout;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;

public class AudioRecordActivity extends Activity {
    public static final int MODE_TEXT = 3;
    public static final int MODE_VOICE = 2;
    /**
     * Intent extra keys: originalAudioExtraKey carries an existing Attachment to show,
     * showEditExtraKey and skipDescriptionExtraKey are boolean flags, and the ret keys name the
     * result extras.
     */
    public static String originalAudioExtraKey = "ext_ori_aud";
    public static String retAudioExtraKey = "ext_ret_audio";
    public static String retTextExtraKey = "ext_ret_txt";
    public static String showEditExtraKey = "ext_show_edit";
    public static String skipDescriptionExtraKey = "extra_skip_description";
    private static final int MAX_SAMPLE_VALUE = 100;
    private static final int MAX_DURATION_SECONDS = 60;
    private static final int MIN_SECONDS_VALUE = 5;
    private final int alternateMode;
    private final int defaultMode;
    private Attachment attachment;
    EditText audioEdit;
    EditText wallEditInput;
    private View wallEditView;
    Button postButton;
    boolean skipDescription;
    SoundPlayLayout playLayout;
    private View emptyView;
    View recordingView;
    private View recordedView;
    ImageView removeImage;
    private FrameLayout frameLayout;
    View preparingView;
    TextView hintText;
    TextView holdButton;
    TextView limitCountText;
    AudioRecorderRing recorderRing;
    android.os.Handler handler;
    AudioRecorder recorder;
    private View okButton;

    public AudioRecordActivity() {
        this.defaultMode = 0;
        this.alternateMode = 1;
    }

    /**
     * Wires the overlay edit panel: it fills the parent's height, its input is capped at 140
     * characters with the same number shown in the counter, and its buttons get their click
     * listeners.
     */
    private void initViews() {
        this.wallEditInput = (EditText) findViewById(R.id.wall_edit_view_input);
        this.wallEditView = findViewById(R.id.wall_edit_view);
        ViewGroup.LayoutParams localLayoutParams = this.wallEditView.getLayoutParams();
        this.wallEditView.setOnClickListener(
                new HideEditPanelClickListener(this));
        localLayoutParams.height = -1;
        this.wallEditView.setLayoutParams(localLayoutParams);
        this.audioEdit = ((EditText) findViewById(R.id.audio_record_edit));
        this.audioEdit.setOnClickListener(
                new StopClickListener(this));
        this.limitCountText = ((TextView) this.wallEditView.findViewById(R.id.wall_limit_count_btn));
        this.limitCountText.setVisibility(View.VISIBLE);
        this.limitCountText.setText(String.valueOf(140));
        this.wallEditInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        this.postButton = ((Button) this.wallEditView.findViewById(R.id.wall_edit_view_post));
        this.wallEditInput.addTextChangedListener(new CharCountWatcher(this));
        this.limitCountText.setOnClickListener(
                new ClearTextClickListener(this));
        this.postButton.setOnClickListener(
                new HideKeyboardClickListener(this));
        this.wallEditInput.setPadding(this.wallEditInput.getPaddingLeft(),
                this.wallEditInput.getPaddingRight(),
                this.wallEditInput.getCompoundPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.wall_input_padding));
        this.wallEditInput.setHint(R.string.wall_reply_hint);
        ((ImageView) this.wallEditView.findViewById(R.id.wall_edit_button_insert)).setOnClickListener(
                new SmileyPickClickListener(this));
    }

    /**
     * Hit-tests screen coordinates against recordingView's on-screen bounds, edges included.
     * Example: a 50x40 view at (100, 200) contains (150, 240) but not (151, 240).
     */
    final boolean isPointInRecordingView(int x, int y) {
        int width = this.recordingView.getWidth();
        int height = this.recordingView.getHeight();
        int[] arrayOfInt = new int[2];
        this.recordingView.getLocationOnScreen(arrayOfInt);
        if ((x < arrayOfInt[0]) || (x > width + arrayOfInt[0])) {
            return false;
        }
        if ((y < arrayOfInt[1]) || (y > arrayOfInt[1] + height)) {
            return false;
        }
        return true;
    }

    /**
     * Copies the description text into the panel input, raises the panel above the frame's other
     * children and opens the keyboard.
     */
    final void showEditPanel() {
        this.wallEditView.setVisibility(View.VISIBLE);
        this.wallEditInput.setText(this.audioEdit.getText());
        this.frameLayout.bringChildToFront(this.wallEditView);
        this.wallEditInput.requestFocus();
        this.wallEditInput.requestFocusFromTouch();
        ((InputMethodManager) getSystemService("input_method")).toggleSoftInputFromWindow(this.wallEditInput.getWindowToken(), 2, 2);
    }

    /**
     * Inside recordingView the ring is hidden and the remove image and release-to-cancel hint are
     * shown; outside it, the ring and the talk prompt return.
     */
    final void updateCancelState(int x, int y) {
        if (isPointInRecordingView(x, y)) {
            this.recorderRing.setVisibility(View.GONE);
            this.removeImage.setVisibility(View.VISIBLE);
            this.hintText.setText(R.string.recording_release_cancel_hint);
        } else {
            this.recorderRing.setVisibility(View.VISIBLE);
            this.removeImage.setVisibility(View.GONE);
            this.hintText.setText(R.string.pls_talk);
        }
    }

    /**
     * The keyboard is hidden from whichever view has focus; this is skipped when nothing does.
     */
    final void hideEditPanel() {
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
        View localView = getCurrentFocus();
        if (localView != null)
            localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        this.wallEditInput.clearFocus();
        this.wallEditView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the recorder has no file path.
     */
    final void deleteRecordFile() {
        if (!TextUtils.isEmpty(this.recorder.getFilePath()))
            new File(this.recorder.getFilePath()).delete();
    }

    /**
     * Clips under 1000 ms are discarded. A file under 1000 bytes is discarded too, with an error
     * toast only when it is non-empty, so a zero-length file is removed silently.
     */
    final void onRecordFinished() {
        long recordDuration = this.recorder.getDuration();
        if (recordDuration < 1000L) {
            deleteRecordFile();
            return;
        }
        File audioFile = new File(this.recorder.getFilePath());
        if (audioFile.length() < 1000L) {
            if (audioFile.length() > 0L)
                Toast.makeText(this, R.string.recording_error, Toast.LENGTH_SHORT).show();
            audioFile.delete();
            return;
        }
        // The duration is capped at 60 s and rounded to whole seconds: 2600 ms becomes (2600 +
        // 500) / 1000 = 3, and 2400 ms becomes 2.
        if (recordDuration > 60000L)
            recordDuration = 60000L;
        this.attachment = new Attachment(AttachmentUtils.getMimeType(10, this.recorder.getFilePath()),
                audioFile.getName(), "", this.recorder.getFilePath(), audioFile.length(), 0,
                (int) (recordDuration + 500L) / 1000);
        // When a description is allowed, the clip is shown for review and OK is enabled, and the
        // in-activity edit container appears only if showEditExtraKey was true. Otherwise the
        // result is returned right away.
        if (!this.skipDescription) {
            this.okButton.setEnabled(true);
            showRecordedState();
            if (getIntent().getBooleanExtra(showEditExtraKey, false)) {
                View localView = findViewById(R.id.edit_in_act_container);
                localView.setVisibility(View.VISIBLE);
                this.frameLayout.bringChildToFront(localView);
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * Replaces the empty view with the recorded view and shows the attachment's height value as
     * the length label, so 3 appears as 3". It also sets up the player in the stopped state and
     * relabels the hold button as re-record.
     */
    private void showRecordedState() {
        this.emptyView.setVisibility(View.GONE);
        this.recordedView.setVisibility(View.VISIBLE);
        ((TextView) this.recordedView.findViewById(R.id.audio_record_play_length)).setText(String.format("%d\"", new Object[]{Integer.valueOf(this.attachment.height)}));
        this.playLayout.setVisibility(View.VISIBLE);
        this.playLayout.setAttachment(this.attachment);
        this.playLayout.refreshState(SoundPlayLayout.STATE_STOPPED);
        this.holdButton.setText(R.string.audio_record_rerecord);
    }

    final void finishWithResult() {
        Intent localIntent = new Intent();
        localIntent.putExtra(retAudioExtraKey, this.attachment);
        // Text is returned only when a description is allowed and not empty.
        if ((!this.skipDescription) && (!TextUtils.isEmpty(this.audioEdit.getText()))) {
            String description = this.audioEdit.getText().toString();
            localIntent.putExtra(retTextExtraKey, description);
        }
        setResult(RESULT_OK, localIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A visibility of 0 is View.VISIBLE, so Back first closes an open edit panel.
        if (this.wallEditView.getVisibility() == 0)
            hideEditPanel();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is wired because it decides whether record_btn_area is shown.
        this.skipDescription = getIntent().getBooleanExtra(skipDescriptionExtraKey, false);
        setContentView(R.layout.audio_record);
        this.playLayout = ((SoundPlayLayout) findViewById(R.id.play));
        this.playLayout.setIcons(R.drawable.wall_iamges_play, R.drawable.wall_iamges_stop);
        this.playLayout.setOnClickListener(
                new RecordButtonClickListener(this));
        this.frameLayout = ((FrameLayout) findViewById(R.id.audio_record_frame));
        this.emptyView = findViewById(R.id.audio_record_empty);
        this.recordingView = findViewById(R.id.audio_record_recording);
        this.removeImage = ((ImageView) findViewById(R.id.remove_recording_imageview));
        this.preparingView = this.recordingView.findViewById(R.id.preparing);
        this.recorderRing = ((AudioRecorderRing) this.recordingView.findViewById(R.id.recorder_ring));
        this.hintText = ((TextView) this.recordingView.findViewById(R.id.pls_say_sth));
        this.recorderRing.bindViews(R.id.foreground_image, R.id.background_image);
        this.recordedView = findViewById(R.id.audio_record_recorded);
        this.holdButton = ((TextView) findViewById(R.id.audio_record_hold_btn));
        this.handler = new RecordTimerHandler(this);
        this.holdButton.setOnTouchListener(
                new RecordTouchListener(this));
        if (this.skipDescription)
            findViewById(R.id.record_btn_area).setVisibility(View.GONE);
        else
            findViewById(R.id.record_btn_area).setVisibility(View.VISIBLE);
        this.okButton = findViewById(R.id.audio_record_ok_btn);
        this.okButton.setEnabled(false);
        this.okButton.setOnClickListener(
                new ResetClickListener(this));
        findViewById(R.id.audio_record_cancel_btn).setOnClickListener(
                new AudioRecordFinishClickListener(this));
        // A clip passed in by the caller is shown at once in the recorded state.
        this.attachment = ((Attachment) getIntent().getSerializableExtra(originalAudioExtraKey));
        if (this.attachment != null)
            showRecordedState();
        initViews();
        // Created last, after the handler it takes has been built.
        this.recorder = new RecordStateCallback(this, this, this.handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any recording still in progress when the screen leaves the foreground.
        if (this.recorder.isRecording())
            this.recorder.stopRecording(true);
    }
}
