/*
 * Click handler that hides the recording activity's input panel, the reverse of
 * SecondaryClickListener.
 */
package com.xiaomi.channel.common.audio;

import android.view.View;

class StopClickListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  StopClickListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.hideInputPanel();
  }
}
