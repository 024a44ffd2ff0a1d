/*
 * Click handler that asks the recording activity to show its input panel; StopClickListener does
 * the matching hide.
 */
package com.xiaomi.channel.common.audio;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  SecondaryClickListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.showInputPanel();
  }
}
