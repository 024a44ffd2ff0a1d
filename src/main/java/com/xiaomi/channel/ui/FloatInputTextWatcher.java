/*
 * Keeps the float input screen in step with its text. Each edit refreshes the OK button and the
 * remaining-character counter, and once the edit is done the mention targets are collected again.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class FloatInputTextWatcher implements TextWatcher {
  final FloatInputActivity activity;
  
  FloatInputTextWatcher(FloatInputActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void afterTextChanged(Editable s) {
    this.activity.collectAtTargets();
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    this.activity.updateOkButton();
    int availableLength = this.activity.charLimit;
    // The counter shows charLimit minus the field's current length; with a limit of 140, text of
    // 150 characters shows -10, and empty text shows 140.
    if (!TextUtils.isEmpty(this.activity.inputEdit.getText()))
      availableLength -= this.activity.inputEdit.getText().length(); 
    this.activity.charNumberView.setText(String.valueOf(availableLength));
  }
}
