/*
 * Validates the login form and starts a login. An empty account or password puts an error on that
 * field and focuses it. The account is checked first, so only the first empty field is flagged.
 * With no network a short toast is shown. Otherwise the password is hashed here, so the activity's
 * login receives the hash rather than the typed text.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        String account = this.activity.accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            this.activity.accountInput.setError(this.activity.getString(R.string.err_input_account_hint));
            this.activity.accountInput.requestFocus();
            return;
        }
        String password = this.activity.passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            this.activity.passwordInput.setError(this.activity.getString(R.string.err_pls_input_pwd));
            this.activity.passwordInput.requestFocus();
        } else if (!CommonUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            this.activity.login(account, CommonUtils.hashString(password));
        }
    }
}
