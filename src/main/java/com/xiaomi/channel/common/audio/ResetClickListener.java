/*
 * Click handler that finishes the recording activity with a result, without hiding the keyboard as
 * HideKeyboardListener does.
 */
package com.xiaomi.channel.common.audio;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  ResetClickListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.finishWithResult();
  }
}
