/*
 * Closes SetPhoneActivity with result code 3 when cancel is tapped. SetNameTask finishes with the
 * same code after a saved name.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;

class SetPhoneCancelListener implements View.OnClickListener {
    
    final SetPhoneActivity setPhoneActivity;
    
    SetPhoneCancelListener(SetPhoneActivity setPhoneActivity) {
        this.setPhoneActivity = setPhoneActivity;
    }
    
    public void onClick(View v) {
        this.setPhoneActivity.setResult(3);
        this.setPhoneActivity.finish();
    }
}
