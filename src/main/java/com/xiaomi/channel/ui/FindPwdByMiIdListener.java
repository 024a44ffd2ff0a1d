/*
 * Click handler for the account-id option of the find-password dialog: closes the dialog and opens
 * the shared password input screen with approach 0; the email option passes 1.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class FindPwdByMiIdListener implements View.OnClickListener {
    final FindPasswordDialog dialog;

    FindPwdByMiIdListener(FindPasswordDialog findPasswordDialog) {
        this.dialog = findPasswordDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        Intent intent = new Intent(this.dialog.activity, FindPwdInputActivity.class);
        intent.putExtra("find_pwd_approach", 0);
        this.dialog.activity.startActivity(intent);
    }
}
