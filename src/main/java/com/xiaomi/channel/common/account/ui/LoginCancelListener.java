/*
 * Closes LoginActivity with result code 5 when cancel is tapped, which the caller can tell apart
 * from the login outcomes 2, 3 and 4.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class LoginCancelListener implements View.OnClickListener {
  final LoginActivity loginActivity;

  LoginCancelListener(LoginActivity loginActivity) {
    this.loginActivity = loginActivity;
  }

  @Override
  public void onClick(View v) {
    this.loginActivity.setResult(5);
    this.loginActivity.finish();
  }
}
