/*
 * Opens the area code picker when the view is tapped. It starts AreaCodeActivity for a result, so
 * the chosen code returns to SetPhoneActivity under AreaCodeActivity.REQUEST_CODE.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.Intent;
import android.view.View;

class AreaCodeClickListener implements View.OnClickListener {
    
    final SetPhoneActivity setPhoneActivity;
    
    AreaCodeClickListener(SetPhoneActivity setPhoneActivity) {
        this.setPhoneActivity = setPhoneActivity;
    }
    
    public void onClick(View view) {
        this.setPhoneActivity.startActivityForResult(new 
                Intent(this.setPhoneActivity, AreaCodeActivity.class), AreaCodeActivity.REQUEST_CODE);
    }
}
