/*
 * Runs a record-then-review screen. onCreate reads the path, the maximum seconds and the no-input
 * flag from the launching intent. It then wires the ring, status text, playback layout, confirm
 * and close buttons and a 140-character description panel, and creates the recorder last with the
 * limit in milliseconds. When recording ends, onRecordFinished discards clips that are too short;
 * otherwise it enables confirm and switches to the playback view. finishWithResult returns the
 * duration and any description as extras. Pausing stops local playback and any recording in
 * progress, keeping the file.
 */
package com.xiaomi.channel.common.audio;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;

/**
 * Audio recording main UI. With built-in ring.
 * 
 */
public class AudioRecordActivity extends Activity {
	public static final int REQUEST_CODE = 2;
	/**
	 * Intent extra keys: onCreate reads the first three, and finishWithResult writes the last two.
	 */
	public static final String EXTRA_NO_INPUT = "extra_no_input";
	public static final String EXTRA_MAX_AUDIO_IN_S = "max_audio_in_s";
	public static final String EXTRA_AUDIO_PATH = "audio_path";

	public static final String EXTRA_AUDIO_LEN = "audio_len";
	public static final String EXTRA_DESC_MSG = "desc_msg";

	private static final int DEFAULT_MAX_SECONDS = 60;
	private static final int MAX_PERCENT = 100;
	private static final int RETRY_LIMIT = 5;

	private FrameLayout rootLayout;
	AudioRecorderRing audioRing;
	private View recordingView;
	AudioLocalPlayLayout localPlayLayout;
	private View playbackView;
	TextView statusText;
	EditText descInput, inputEditor;
	TextView lengthCounter;
	Button sendButton;
	private View confirmView;
	private View inputPanel;
	View ringContainer;
	View ringFrame;
	TextView ringHint;
	AudioRecorder recorder;
	String audioPath;
	int maxSeconds;
	private final int stateIdle = 0;

	private final int stateActive = 1;
	Handler uiHandler;
	private boolean noInputMode = false;

	public AudioRecordActivity() {
	}

	/**
	 * Does nothing for an empty path, and a failed delete is not reported.
	 */
	private void deleteRecordedFile() {
		if (!TextUtils.isEmpty(recorder.getFilePath())) {
			File existFile = new File(recorder.getFilePath());
			existFile.delete();
		}
	}

	private void initInputPanel() {
		inputEditor = (EditText) this.findViewById(DrawableIds.inputEditor);
		inputPanel = findViewById(DrawableIds.inputPanel);
		ViewGroup.LayoutParams params = inputPanel.getLayoutParams();
		inputPanel.setOnClickListener(new StopClickListener(this));
		// Stretches the panel to fill its parent, so once brought to the front it covers the other
		// views.
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		inputPanel.setLayoutParams(params);

		descInput = (EditText) this.findViewById(DrawableIds.descInput);
		descInput.setOnClickListener(new SecondaryClickListener(this));

		lengthCounter = (TextView) inputPanel
				.findViewById(DrawableIds.lengthCounter);
		lengthCounter.setVisibility(View.VISIBLE);
		// The counter starts at 140, the same limit the LengthFilter below puts on the editor, so
		// the two must change together.
		lengthCounter.setText(String.valueOf(140));
		InputFilter[] IntroductionFilters = { new InputFilter.LengthFilter(140) };
		inputEditor.setFilters(IntroductionFilters);
		sendButton = (Button) inputPanel.findViewById(DrawableIds.sendButton);

		inputEditor.addTextChangedListener(new InputTextWatcher(this));

		lengthCounter.setOnClickListener(new ClearTextListener(this));

		sendButton
				.setOnClickListener(new HideKeyboardListener(this));

		inputEditor.setPadding(inputEditor.getPaddingLeft(),
				inputEditor.getPaddingRight(),
				inputEditor.getCompoundPaddingTop(),
				getResources().getDimensionPixelSize(ViewIds.inputPaddingBottom));
		inputEditor.setHint(StringIds.descHint);
		ImageView emojiButton = (ImageView) inputPanel
				.findViewById(DrawableIds.emojiButton);
		emojiButton.setClickable(true);
		emojiButton.setOnClickListener(new EmojiPickerListener(this));
	}

	final void showInputPanel() {
		this.inputPanel.setVisibility(View.VISIBLE);
		// Editing starts from the current description, and bringChildToFront raises the panel
		// above the FrameLayout's other children before the keyboard is forced open.
		inputEditor.setText(descInput.getText());
		this.rootLayout.bringChildToFront(inputPanel);
		inputEditor.requestFocus();
		inputEditor.requestFocusFromTouch();
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInputFromWindow(inputEditor.getWindowToken(),
				InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	final void hideInputPanel() {
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		// With no focused view there is no window token, so the keyboard is left alone and only
		// the panel is hidden.
		if (null != v)
			mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		inputEditor.clearFocus();
		this.inputPanel.setVisibility(View.GONE);
	}

	final void onRecordFinished() {
		// Clips under 1000 ms are deleted, and the screen returns to recording with confirm
		// disabled, so nothing that short can be confirmed.
		if (recorder.getDuration() < AbstractAudioRecorder.MIN_LENGTH_MS) {
			deleteRecordedFile();
			confirmView.setEnabled(false);
			showRecordingState();
		} else {
			File existFile = new File(recorder.getFilePath());
			// The same 1000 constant is compared here with the file's length in bytes. A smaller
			// file is deleted and the method returns with the views unchanged, showing the toast
			// only when the file was not empty.
			if (existFile.length() < AbstractAudioRecorder.MIN_LENGTH_MS) {
				if (existFile.length() > 0) {
					// a toast here
					Toast.makeText(this, StringIds.recordFailed,
							Toast.LENGTH_SHORT).show();
				}
				existFile.delete();
				return;
			}
			confirmView.setEnabled(true);
			showPlaybackState();
			if (!noInputMode) {
				View showInputButton = this.findViewById(DrawableIds.showInputButton);
				showInputButton.setVisibility(View.VISIBLE);
				rootLayout.bringChildToFront(showInputButton);
			}
		}
	}

	private void showPlaybackState() {
		// The duration text rounds to the nearest second: (2499+500)/1000 = 2 and (2500+500)/1000
		// = 3.
		recordingView.setVisibility(View.GONE);
		playbackView.setVisibility(View.VISIBLE);
		((TextView) playbackView.findViewById(DrawableIds.durationText))
				.setText(String.format("%d\"", (recorder.getDuration() + 500) / 1000));
		localPlayLayout.setVisibility(View.VISIBLE);
		statusText.setText(StringIds.playbackStatus);
	}

	private void showRecordingState() {
		recordingView.setVisibility(View.VISIBLE);
		playbackView.setVisibility(View.GONE);
		localPlayLayout.setVisibility(View.GONE);
		statusText.setText(StringIds.recordStatus);
	}

	final void finishWithResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_AUDIO_LEN, recorder.getDuration());
		// The description extra is added only when non-empty, so a missing EXTRA_DESC_MSG means no
		// description; no path extra is added.
		if (!TextUtils.isEmpty(descInput.getText())) {
			resultIntent.putExtra(EXTRA_DESC_MSG, descInput.getText().toString());
		}
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// A back press first closes an open input panel, and only the next one reaches the default
		// handling.
		if (inputPanel.getVisibility() == View.VISIBLE) {
			hideInputPanel();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityAudioRecord);
		Intent srcIntent = this.getIntent();
		noInputMode = getIntent().getBooleanExtra(EXTRA_NO_INPUT, false);
		audioPath = srcIntent.getStringExtra(EXTRA_AUDIO_PATH);
		// A missing EXTRA_MAX_AUDIO_IN_S falls back to 60 seconds.
		maxSeconds = srcIntent.getIntExtra(EXTRA_MAX_AUDIO_IN_S,
				DEFAULT_MAX_SECONDS);

		localPlayLayout = (AudioLocalPlayLayout) this
				.findViewById(DrawableIds.localPlayLayout);
		localPlayLayout.setOnClickListener(new RecordClickListener(this));
		rootLayout = (FrameLayout) this.findViewById(DrawableIds.rootLayout);
		recordingView = this.findViewById(DrawableIds.recordingView);
		ringContainer = this.findViewById(DrawableIds.ringContainer);
		ringFrame = ringContainer
				.findViewById(DrawableIds.ringFrame);
		audioRing = (AudioRecorderRing) ringContainer
				.findViewById(DrawableIds.audioRing);
		ringHint = (TextView) ringContainer
				.findViewById(DrawableIds.ringHint);
		audioRing.bindViews(DrawableIds.ringLevel, DrawableIds.ringContainerImage);
		playbackView = this.findViewById(DrawableIds.playbackView);
		statusText = (TextView) findViewById(DrawableIds.statusText);
		uiHandler = new CountdownHandler(this);
		statusText.setOnTouchListener(new RecordTouchListener(this));

		confirmView = this.findViewById(DrawableIds.confirmButton);
		// Confirm stays disabled until onRecordFinished accepts a clip.
		confirmView.setEnabled(false);
		confirmView.setOnClickListener(new ResetClickListener(this));
		if (noInputMode) {
			((TextView) confirmView).setText(StringIds.sendText);
		}
		this.findViewById(DrawableIds.closeButton).setOnClickListener(
				new CloseClickListener(this));
		initInputPanel();
		// Created after uiHandler and the views. The limit is converted to milliseconds, so the
		// default 60 becomes 60000.
		recorder = new AudioRecordActivityRecorder(this, this, maxSeconds * 1000,
				uiHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop any local playback
		SpxAudioManager.getInstance(this).stopRecording();
		if (recorder.isRecording()) {
			// true keeps the partial recording rather than discarding it.
			recorder.stopRecording(true);
		}
	}
}
