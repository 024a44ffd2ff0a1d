/*
 * Enables InputNameActivity's submit button while the checkbox is checked and disables it when
 * unchecked.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;

class SubmitEnableListener implements CompoundButton.OnCheckedChangeListener {
    final InputNameActivity activity;

    SubmitEnableListener(InputNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.submitButton.setEnabled(isChecked);
    }
}
