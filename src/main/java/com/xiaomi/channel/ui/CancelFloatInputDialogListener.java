/*
 * Cancels the float input screen from a dialog button: it hides the soft keyboard tied to the
 * input field's window, sets result 0 (RESULT_CANCELED) and finishes the activity.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class CancelFloatInputDialogListener implements DialogInterface.OnClickListener {
  final FloatInputActivity activity;
  
  CancelFloatInputDialogListener(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.inputEdit.getWindowToken(), 0);
    this.activity.setResult(0);
    this.activity.finish();
  }
}
