/*
 * Click handler that opens a smiley picker dialog built from the recording activity and its input
 * editor.
 */
package com.xiaomi.channel.common.audio;

import android.view.View;

import com.xiaomi.channel.common.smiley.SmileyDialog;

class EmojiPickerListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  EmojiPickerListener(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    SmileyDialog smileyDialog = new SmileyDialog(activity, activity.inputEditor);
    smileyDialog.show();
  }
}
