package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Cancel handler for the login screen: finishes the activity with result code 5, whereas the back
 * handler sets no result.
 */
class LoginCancelClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginCancelClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.setResult(5);
        this.activity.finish();
    }
}
