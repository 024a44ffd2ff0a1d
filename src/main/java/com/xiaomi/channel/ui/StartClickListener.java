/*
 * On click, opens the welcome activity's contact upload dialog and does nothing else.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final WelcomeToMiliaoActivity activity;

    StartClickListener(WelcomeToMiliaoActivity welcomeToMiliaoActivity) {
        this.activity = welcomeToMiliaoActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showContactUploadDialog();
    }
}
