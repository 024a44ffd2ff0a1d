package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Back button handler for the login screen: finishes the activity without setting a result,
 * whereas cancel sets 5.
 */
class LoginBackClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginBackClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
