/*
 * Maps the recorder's lifecycle onto the activity's views. onPrepareRecord shows the ring frame
 * and highlights the record button; onRecordStart swaps in the animated ring, starts the uiHandler
 * loops and vibrates; onRecordStop restores the button and removes both loops. A failed start
 * hides the ring with the cancel toast, a recording with a worker error shows that same toast, and
 * a clean recording ends in the activity's onRecordFinished.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

/**
 * Recorder callbacks that drive the activity's record button, ring and countdown UI.
 */
class AudioRecordActivityRecorder extends AudioRecorder {
  final AudioRecordActivity activity;

  AudioRecordActivityRecorder(AudioRecordActivity activity, Context context, int maxSeconds, Handler handler) {
    super(context, maxSeconds, handler);
    this.activity = activity;
  }

  @Override
  public void onRecordStart() {
    activity.ringFrame.setVisibility(View.GONE);
    activity.audioRing.setVisibility(View.VISIBLE);
    // Starts volume polling, then a countdown from maxSeconds on the UI handler.
    activity.uiHandler.sendEmptyMessage(0);

    // Message 1 carries the remaining seconds in arg1, starting from activity.maxSeconds.
    Message message = activity.uiHandler.obtainMessage();
    message.what = 1;
    message.arg1 = activity.maxSeconds;
    activity.uiHandler.sendMessage(message);
    activity.ringHint.setText(StringIds.recordingHint);

    // "vibrator" is the value of Context.VIBRATOR_SERVICE; 40 ms gives a short buzz as recording
    // begins.
    Vibrator vibrator = (Vibrator)activity.getSystemService("vibrator");
    vibrator.vibrate(40L);
  }

  @Override
  public void onRecordCancel() {
    // StartRecordTask calls this when the microphone did not start.
    Toast.makeText(activity, StringIds.recordCanceled, Toast.LENGTH_SHORT).show();
    activity.ringContainer.setVisibility(View.GONE);
  }

  @Override
  public void onRecordError() {
  }

  @Override
  public void onRecordFinish() {
    // StopRecordTask calls this when the worker reported an error; the same cancel message is
    // shown.
    Toast.makeText(activity, StringIds.recordCanceled, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onPrepareRecord() {
    // The paddings are read first because setting a background resource can reset them; they are
    // put back afterwards.
    int paddingLeft = activity.statusText.getPaddingLeft();
    int paddingRight = activity.statusText.getPaddingRight();
    int paddingBottom = activity.statusText.getPaddingBottom();
    int paddingTop = activity.statusText.getPaddingTop();
    activity.statusText.setBackgroundResource(AudioDrawableIds.recordButtonActiveBg);
    activity.statusText.setCompoundDrawablesWithIntrinsicBounds(AudioDrawableIds.recordIconActive, 0, 0, 0);
    activity.statusText.setTextColor(activity.getResources().getColor(AudioColorIds.recordTextActive));
    activity.statusText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    activity.ringContainer.setVisibility(View.VISIBLE);
    activity.ringFrame.setVisibility(View.VISIBLE);
    activity.audioRing.setVisibility(View.GONE);
    activity.ringHint.setText(StringIds.prepareRecordHint);
  }

  @Override
  public void onRecordResume() {
    // StopRecordTask calls this when the recording ended with neither a cancel nor an error.
    activity.onRecordFinished();
  }

  @Override
  public void onRecordStop() {
    // The same padding save and restore as in onPrepareRecord, since the background changes again
    // here.
    int paddingLeft = activity.statusText.getPaddingLeft();
    int paddingRight = activity.statusText.getPaddingRight();
    int paddingBottom = activity.statusText.getPaddingBottom();
    int paddingTop = activity.statusText.getPaddingTop();
    activity.statusText.setBackgroundResource(AudioDrawableIds.recordButtonNormalBg);
    activity.statusText.setCompoundDrawablesWithIntrinsicBounds(AudioDrawableIds.recordIconNormal, 0, 0, 0);
    activity.statusText.setTextColor(activity.getResources().getColor(AudioColorIds.recordTextNormal));
    activity.statusText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    // Stops both the countdown and the volume polling loops started on record start.
    activity.uiHandler.removeMessages(1);
    activity.uiHandler.removeMessages(0);
    activity.ringContainer.setVisibility(View.GONE);
  }

  @Override
  public String getRecordFilePath() {
    // AudioRecorder.handleTouch reads this on each press, so audioPath has to be set before the
    // user presses.
    return activity.audioPath;
  }
}
