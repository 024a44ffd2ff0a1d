/*
 * Enables the name screen's next button only while the checkbox is checked; it copies isChecked
 * directly, so unchecking disables the button again.
 */
package com.xiaomi.channel.common.account.ui;

import android.widget.CompoundButton;

class NameCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final InputNameActivity activity;
    NameCheckedChangeListener(InputNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        activity.nextButton.setEnabled(isChecked);
    }
}
