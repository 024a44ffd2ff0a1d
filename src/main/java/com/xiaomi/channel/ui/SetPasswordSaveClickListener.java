/*
 * Holds only the activity and ignores which view was clicked, so every press leads to the same
 * checkContactLicence call.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Forwards the save click to the activity's checkContactLicence.
 */
class SetPasswordSaveClickListener implements View.OnClickListener {
    final SetPasswordActivity activity;

    SetPasswordSaveClickListener(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkContactLicence();
    }
}
