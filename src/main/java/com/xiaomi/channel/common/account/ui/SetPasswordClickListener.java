/*
 * Sends a tap on the set password screen to SetPasswordActivity.submitPassword; the listener holds
 * no state besides that activity.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class SetPasswordClickListener implements View.OnClickListener {
    
    final SetPasswordActivity setPasswordActivity;
    
    SetPasswordClickListener(SetPasswordActivity setPasswordActivity) {
        this.setPasswordActivity = setPasswordActivity;
    }

    public void onClick(View v) {
        this.setPasswordActivity.submitPassword();
    }

}
