/*
 * Forwards a click on its view to the activity's submitPhone method; the listener keeps no other
 * state.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class SetPhoneClickListener implements View.OnClickListener {
    final SetPhoneActivity activity;

    SetPhoneClickListener(SetPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitPhone();
    }
}
