/*
 * Click handler that finishes the recording activity when its view is tapped.
 */
package com.xiaomi.channel.common.audio;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  CloseClickListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.finish();
  }
}
