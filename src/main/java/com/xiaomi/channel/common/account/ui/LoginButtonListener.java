/*
 * Sends a login button tap to LoginActivity.showWarningDialog instead of logging in directly, so
 * the warning always comes first.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {
  final LoginActivity loginActivity;

  LoginButtonListener(LoginActivity loginActivity) {
    this.loginActivity = loginActivity;
  }

  @Override
  public void onClick(View v) {
    LoginActivity.showWarningDialog(this.loginActivity);
  }
}
