/*
 * Keeps the activity's nameButton in step with a checkbox: checking it enables the button and
 * unchecking it disables the button.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;

class EmailSubmitEnableListener implements CompoundButton.OnCheckedChangeListener {
    final InputNameEmailActivity activity;

    EmailSubmitEnableListener(InputNameEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.nameButton.setEnabled(isChecked);
    }
}
