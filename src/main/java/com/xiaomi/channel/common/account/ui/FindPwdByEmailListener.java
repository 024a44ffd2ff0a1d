/*
 * Click handler that closes the find-password dialog and starts FindPwdInputActivity with the
 * email approach.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.Intent;
import android.view.View;

class FindPwdByEmailListener implements View.OnClickListener {
    
    final FindPwdDialog dialog;
    
    FindPwdByEmailListener(FindPwdDialog dialog) {
        this.dialog = dialog;
    }
    
    public void onClick(View view) {
        dialog.dismiss();
        // The dialog's ownerActivity supplies the context for the intent and the activity start,
        // so it must be non-null when the click arrives.
        Intent i = new Intent(dialog.ownerActivity, FindPwdInputActivity.class);
        i.putExtra("find_pwd_approach", FindPwdInputActivity.APPROACH_EMAIL);
        dialog.ownerActivity.startActivity(i);
    }
}
