/*
 * Click handler that plays the recorded file in the activity's local play layout. Playback events
 * come back through a HandlerObserver to that layout's updateState.
 */
package com.xiaomi.channel.common.audio;

import android.view.View;

/**
 * 试听点击事件
 */
class RecordClickListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  RecordClickListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    HandlerObserver handlerObserver = HandlerObserver.create(activity, new StatusForwarder(this));
    activity.localPlayLayout.playFile(activity.audioPath, handlerObserver);
  }
}
