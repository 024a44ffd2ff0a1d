/*
 * Passes the phone screen's submit tap to submitPhone on the activity, whichever view was clicked.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class PhoneSubmitClickListener implements View.OnClickListener {
    final InputPhoneActivity activity;

    PhoneSubmitClickListener(InputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitPhone();
    }
}
