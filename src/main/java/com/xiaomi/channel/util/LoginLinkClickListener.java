/*
 * Click listener that shows LoginActivity's tip dialog over the stored activity on any click. It
 * behaves the same as LoginClickListener.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.view.View;

import com.xiaomi.channel.ui.LoginActivity;

final class LoginLinkClickListener implements View.OnClickListener {
    LoginLinkClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginActivity.showTipDialog(activity);
    }

    final Activity activity;
}
