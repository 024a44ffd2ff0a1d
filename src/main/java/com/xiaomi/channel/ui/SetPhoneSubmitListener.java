/*
 * Sends every click on the submit control to SetPhoneActivity.submitPhone; the clicked view is not
 * used.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class SetPhoneSubmitListener implements View.OnClickListener {
    final SetPhoneActivity activity;

    SetPhoneSubmitListener(SetPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submitPhone();
    }
}
