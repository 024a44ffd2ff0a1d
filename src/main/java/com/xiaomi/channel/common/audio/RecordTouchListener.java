/*
 * Touch handler for the record button. Every touch first stops any SpxAudioManager playback. A
 * press is rejected with a toast when recording is blocked or unavailable; otherwise the event
 * goes to the activity's recorder.
 */
package com.xiaomi.channel.common.audio;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;

class RecordTouchListener implements View.OnTouchListener {
  final AudioRecordActivity activity;

  RecordTouchListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    SpxAudioManager.getInstance(activity).stopRecording();
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Returning true consumes the press, so the recorder never sees it.
      if (CommonUtils.isRecordBlocked()) {
        Toast.makeText(activity, StringIds.recordBlockedHint, Toast.LENGTH_SHORT).show();
        return true;
      }
      if (CommonUtils.isRecordUnavailable()) {
        Toast.makeText(activity, StringIds.recordUnavailableHint, Toast.LENGTH_SHORT).show();
        return true;
      }
    }
    return activity.recorder.handleTouch(view, event);
  }
}
