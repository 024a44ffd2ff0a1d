/*
 * Changes the account password in three steps. onPreExecute shows a non-cancelable progress
 * dialog, doInBackground sends both passwords, encoded, through XMAuthUtil, and onPostExecute
 * dismisses the dialog and shows either a success alert or a failure alert. The dialog field is
 * set in onPreExecute and must exist before the result handler dismisses it.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XMAuthUtil;
import com.xiaomi.channel.common.utils.CommonUtils;

class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
    private ProgressDialog progressDialog;
    final String oldPassword;
    final String newPassword;
    final ChangePasswordActivity activity;

    ChangePasswordTask(ChangePasswordActivity activity, String oldPassword, String newPassword) {
        this.activity = activity;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    protected Boolean changePasswordInBackground(Void[] params) {
        // The old and new passwords go through the same encoding before the request, and the
        // boolean outcome is boxed as the task result.
        return Boolean.valueOf(new XMAuthUtil(this.activity).changePassword(CommonUtils.encodePassword(this.oldPassword), CommonUtils.encodePassword(this.newPassword)));
    }

    protected void onChangePasswordResult(Boolean result) {
        // When the activity is already finishing, the dialog is not dismissed and no alert is
        // shown.
        if (!this.activity.isFinishing()) {
            this.progressDialog.dismiss();
            if (result.booleanValue()) {
                ChangePasswordSuccessRunnable action = new ChangePasswordSuccessRunnable(this);
                // The success alert's callback closes the activity with an OK result. The failure
                // alert below leaves the activity open.
                CommonUtils.showAlertWithCallbacks(this.activity.getString(ResourceIds.password_changed), this.activity, action, null);
                return;
            }
            CommonUtils.showAlert(this.activity.getString(ResourceIds.change_password_failed), this.activity);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return changePasswordInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onChangePasswordResult(result);
    }

    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getResources().getText(ResourceIds.changing_password));
        // Not cancelable, so the dialog stays up while the request runs.
        this.progressDialog.setCancelable(false);
    }
}
