/*
 * Click handler for the phone option of the find-password dialog: closes the dialog and opens a
 * separate phone-based input activity, passing no approach extra.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class FindPwdByPhoneListener implements View.OnClickListener {
    final FindPasswordDialog dialog;

    FindPwdByPhoneListener(FindPasswordDialog findPasswordDialog) {
        this.dialog = findPasswordDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.dialog.activity.startActivity(new Intent(this.dialog.activity, FindPwdInputFromPhoneActivity.class));
    }
}
