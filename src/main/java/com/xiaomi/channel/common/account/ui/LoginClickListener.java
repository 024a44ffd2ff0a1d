/*
 * Checks a login form on click before handing it off. It stops at the first empty field, account
 * then password, by setting an error on that field and focusing it. It then stops with a short
 * toast if the network is down. Only when all three checks pass is the password encoded and
 * passed, with the account, to the activity's loginAccount.
 */
package com.xiaomi.channel.common.account.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // check account and password
        String account = activity.accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            activity.accountInput.setError(activity.getString(ResourceIds.accountEmpty));
            activity.accountInput.requestFocus();
            return;
        }

        String password = activity.passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            activity.passwordInput.setError(activity.getString(ResourceIds.passwordEmpty));
            activity.passwordInput.requestFocus();
            return;
        }
        if (!CommonUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, ResourceIds.networkUnavailable, Toast.LENGTH_SHORT)
                .show();
            return;
        }

        final String psw = CommonUtils.encodePassword(password);
        activity.loginAccount(account, psw);
    }
}
