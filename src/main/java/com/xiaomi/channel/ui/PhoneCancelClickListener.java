/*
 * Closes InputPhoneActivity on click without setting any result code here.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class PhoneCancelClickListener implements View.OnClickListener {
    final InputPhoneActivity activity;

    PhoneCancelClickListener(InputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
