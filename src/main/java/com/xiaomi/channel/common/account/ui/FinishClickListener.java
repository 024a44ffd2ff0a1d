/*
 * Closes the welcome activity when its view is clicked; it sets no result and touches no other
 * state.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final WelcomeToMiliaoActivity activity;

    FinishClickListener(WelcomeToMiliaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
