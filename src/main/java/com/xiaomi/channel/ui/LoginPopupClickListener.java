package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Shows the login tip dialog.
 */
class LoginPopupClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginPopupClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        LoginActivity.showTipDialog(this.activity);
    }
}
