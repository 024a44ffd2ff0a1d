/*
 * Enables SetNameActivity's next button only while the checkbox is checked, so the user cannot go
 * on without ticking it. Unchecking disables the button again.
 */
package com.xiaomi.channel.common.account.ui;

import android.widget.CompoundButton;

class SetNameCheckedListener implements CompoundButton.OnCheckedChangeListener {
    
    final SetNameActivity setNameActivity;
    
    SetNameCheckedListener(SetNameActivity setNameActivity) {
        this.setNameActivity = setNameActivity;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.setNameActivity.nextButton.setEnabled(isChecked);
    }

}
