/*
 * Switches LoginActivity's password field between plain and masked text as the checkbox changes.
 */
package com.xiaomi.channel.common.account.ui;

import android.text.InputType;
import android.widget.CompoundButton;

class LoginPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
  final LoginActivity loginActivity;

  LoginPasswordVisibilityListener(LoginActivity loginActivity) {
    this.loginActivity = loginActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Setting a new input type can move the cursor, so its position is read here and put back
    // afterwards, keeping the caret where the user was typing.
    int position = this.loginActivity.passwordInput.getSelectionStart();
    if (isChecked) {
      this.loginActivity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
    } else {
      this.loginActivity.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }
    this.loginActivity.passwordInput.setSelection(position);
  }
}
