/*
 * Keeps SetNameActivity's confirm button enabled only while the watched compound button is
 * checked, following every change.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;

class SetNameCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SetNameActivity activity;

    SetNameCheckListener(SetNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean enabled) {
        activity.confirmButton.setEnabled(enabled);
    }
}
