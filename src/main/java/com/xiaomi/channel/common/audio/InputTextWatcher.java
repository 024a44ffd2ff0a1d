/*
 * Keeps the text-entry controls in step with the editor. On every change it enables the send
 * button only for non-empty text, shows how many of 140 characters remain, and copies the text
 * into the description field.
 */
package com.xiaomi.channel.common.audio;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
  final AudioRecordActivity activity;

  InputTextWatcher(AudioRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    if (TextUtils.isEmpty(text)) {
      activity.sendButton.setEnabled(false);
    } else {
      activity.sendButton.setEnabled(true);
    }
    // remaining characters out of 140
    int remaining;
    // Counted from the editor rather than the callback text; for example, 25 characters leave 115,
    // and 150 characters give -10.
    if (!TextUtils.isEmpty(activity.inputEditor.getText()))
      remaining = 140 - activity.inputEditor.getText().length();
    else
      remaining = 140;
    activity.lengthCounter.setText(String.valueOf(remaining));
    activity.descInput.setText(text);
  }
}
