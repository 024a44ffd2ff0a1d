/*
 * Forwards a click on its view to the activity's submit method, which starts the password change;
 * the listener keeps no state of its own.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.submit();
    }
}
