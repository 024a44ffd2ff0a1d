/*
 * Click handler that passes the tap to the change-password screen's submit method; it keeps no
 * state of its own.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
