/*
 * Click handler that hides the soft keyboard for the focused view, then finishes the activity with
 * a result.
 */
package com.xiaomi.channel.common.audio;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardListener implements View.OnClickListener {
  final AudioRecordActivity activity;

  HideKeyboardListener(AudioRecordActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View view) {
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
    View focusView = activity.getCurrentFocus();
    // With no focused view there is no window token, so hiding is skipped, but finishWithResult
    // still runs.
    if (focusView != null) {
      inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }
    activity.finishWithResult();
  }
}
