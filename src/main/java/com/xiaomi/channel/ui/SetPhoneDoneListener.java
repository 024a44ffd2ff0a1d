/*
 * On click, ends SetPhoneActivity with result code 3, the same code SetNameSaveTask sets after
 * saving a nickname.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class SetPhoneDoneListener implements View.OnClickListener {
    final SetPhoneActivity activity;

    SetPhoneDoneListener(SetPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(3);
        activity.finish();
    }
}
