/*
 * Click handler for the email option of the find-password dialog: closes the dialog and opens the
 * shared password input screen with approach 1, where the account-id option passes 0.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class FindPwdByEmailListener implements View.OnClickListener {
    final FindPasswordDialog dialog;

    FindPwdByEmailListener(FindPasswordDialog findPasswordDialog) {
        this.dialog = findPasswordDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        Intent intent = new Intent(this.dialog.activity, FindPwdInputActivity.class);
        intent.putExtra("find_pwd_approach", 1);
        this.dialog.activity.startActivity(intent);
    }
}
