/*
 * Closes the recovery choice dialog and opens FindPwdInputFromPhoneActivity from the owner
 * activity. Unlike the email route, it passes no approach extra.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.Intent;
import android.view.View;

class FindPwdByPhoneListener implements View.OnClickListener {
    final FindPwdDialog dialog;
    
    FindPwdByPhoneListener(FindPwdDialog dialog) {
        this.dialog = dialog;
    }
    
    public void onClick(View view) {
        dialog.dismiss();
        Intent i = new Intent(dialog.ownerActivity, FindPwdInputFromPhoneActivity.class);
        dialog.ownerActivity.startActivity(i);
    }
}
