/*
 * A three-field password-change form. onCreate binds the fields, the show-password checkbox and
 * the confirm button. submit validates everything locally and, only when every check passes, hands
 * the typed current and new passwords to ChangePasswordTask.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

/**
 * Form for changing the password: the current one, the new one and the new one again. All checks
 * are local; the change itself is ChangePasswordTask's.
 */
public class ChangePasswordActivity extends Activity {
    /**
     * Set in onCreate, which must run before submit reads them.
     */
    EditText oldPasswordEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;

    /**
     * Checks the network, then each field in order, and marks the first wrong one.
     */
    final void submit() {
        // The network is checked before any field, so being offline marks no field and only shows
        // a toast.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(getString(R.string.search_fri_failed_network), this);
            return;
        }
        // The current password is checked for emptiness first. Its correctness is checked last,
        // against the stored hash.
        String oldPwd = oldPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            oldPasswordEdit.setError(getString(R.string.err_pls_input_pwd));
            oldPasswordEdit.requestFocus();
            return;
        }
        String newPwd = passwordEdit.getText().toString();
        // A positive result is the string resource id of the rule that failed.
        int error = CommonUtils.checkPassword(newPwd);
        // Zero, or any non-positive result, counts as a valid new password.
        if (error > 0) {
            passwordEdit.setError(getString(error));
            passwordEdit.requestFocus();
            return;
        }
        // An exact comparison: case and surrounding spaces must match, and nothing is trimmed.
        if (!newPwd.equals(confirmPasswordEdit.getText().toString())) {
            confirmPasswordEdit.setError(getString(R.string.password_not_match));
            confirmPasswordEdit.requestFocus();
            return;
        }
        // The stored password is a hash, so the typed one is hashed before comparing.
        if (!CommonUtils.hashPassword(oldPwd).equals(XiaoMiAccount.getInstance(this).getPassword())) {
            oldPasswordEdit.setError(getString(R.string.wrong_password));
            oldPasswordEdit.requestFocus();
            return;
        }
        // The task gets both passwords as typed, not hashed.
        new ChangePasswordTask(this, oldPwd, newPwd).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ml_change_password);
        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        passwordEdit = (EditText) findViewById(R.id.new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
        CheckBox showPassword = (CheckBox) findViewById(R.id.show_pwd_cb);
        // Both listeners hold this activity, and with it the three fields bound above.
        showPassword.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
        findViewById(R.id.confirm).setOnClickListener(new ChangePasswordClickListener(this));
    }
}
