/*
 * Sends a tap on the registration success screen's button to
 * RegisterSucceedActivity.finishAndAuthenticate; the listener holds no state besides that
 * activity.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class RegisterSucceedClickListener implements View.OnClickListener {
    
    final RegisterSucceedActivity registerSucceedActivity;
    
    RegisterSucceedClickListener(RegisterSucceedActivity registerSucceedActivity) {
        this.registerSucceedActivity = registerSucceedActivity;
    }
    
    public void onClick(View v) {
        this.registerSucceedActivity.finishAndAuthenticate();
    }
}
