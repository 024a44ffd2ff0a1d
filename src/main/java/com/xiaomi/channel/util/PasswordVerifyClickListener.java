/*
 * Click handler for a password dialog that reads the typed password. An empty password is rejected
 * with a toast; otherwise it is hashed and PasswordVerifyTask is started. The task reads activity,
 * dialog and callback back through this listener to show progress, close the dialog and report the
 * outcome.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

final class PasswordVerifyClickListener implements View.OnClickListener {
    PasswordVerifyClickListener(EditText passwordField, Activity activity, Dialog dialog,
            MLCommonUtils.SetPasswordResult result) {
        this.passwordField = passwordField;
        this.activity = activity;
        this.dialog = dialog;
        callback = result;
    }

    @Override
    public void onClick(View v) {
        String password = passwordField.getText().toString();
        // Empty input stops here, so no task runs and the callback is never called.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, R.string.namecard_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the hash is handed to the task, which passes it to loginByHash.
        String hash = CommonUtils.hash(password);
        PasswordVerifyTask verifyTask = new PasswordVerifyTask(this, hash);
        verifyTask.execute();
    }

    final EditText passwordField;
    final MLCommonUtils.SetPasswordResult callback;
    final Activity activity;
    final Dialog dialog;
}
