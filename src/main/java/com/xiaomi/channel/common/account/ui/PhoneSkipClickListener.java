/*
 * Skips the phone step by finishing the phone screen with result code 3, the same code
 * NameCreateTask uses after creating an account.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class PhoneSkipClickListener implements View.OnClickListener {
    final InputPhoneActivity activity;

    PhoneSkipClickListener(InputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(3);
        activity.finish();
    }
}
