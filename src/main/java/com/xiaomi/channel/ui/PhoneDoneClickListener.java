/*
 * Finishes InputPhoneActivity with result code 3, the same code CreateAccountTask sets when it
 * closes InputNameActivity.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class PhoneDoneClickListener implements View.OnClickListener {
    final InputPhoneActivity activity;

    PhoneDoneClickListener(InputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(3);
        activity.finish();
    }
}
