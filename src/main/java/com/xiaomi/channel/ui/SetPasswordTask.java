/*
 * Changes the account password in the background behind a progress dialog. onPreExecute opens the
 * dialog. The background step encodes the new password, calls AccountApi.changePasswordWithTicket
 * with the old stored password, and on success updates the activity's accountInfo. onPostExecute
 * dismisses the dialog and either shows a success toast and finishes with RESULT_OK, or shows a
 * failure toast.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class SetPasswordTask extends AsyncTask {
    final String password;
    final SetPasswordActivity activity;
    private ProgressDialog progressDialog;

    SetPasswordTask(SetPasswordActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    protected Boolean savePassword(Void... args) {
        AccountApi accountApi = new AccountApi(activity);
        // The encoded form is what gets sent and stored as the password. The raw text is kept only
        // in remark, and only when the result is not 0.
        String encodedPassword = CommonUtils.encode(password);
        int result = accountApi.changePasswordWithTicket(
                activity.accountInfo.uuid,
                activity.accountInfo.sid,
                activity.accountInfo.tokenV3,
                activity.accountInfo.password,
                encodedPassword);
        // Only result 1 counts as failure. For example, 0 clears remark and extraInfo, while 2
        // stores the raw text in remark and the encoded text in extraInfo.
        if (result == 1) {
            return false;
        }
        // The password is updated before the branch, so extraInfo on the else path receives the
        // new encoded value.
        activity.accountInfo.password = encodedPassword;
        if (result == 0) {
            activity.accountInfo.remark = null;
            activity.accountInfo.extraInfo = null;
        } else {
            activity.accountInfo.remark = password;
            activity.accountInfo.extraInfo = activity.accountInfo.password;
        }
        return true;
    }

    protected void showResult(Boolean result) {
        if (activity.isFinishing()) {
            return;
        }
        // progressDialog is created in onPreExecute, so the task has to be started through execute
        // for this to be non-null.
        progressDialog.dismiss();
        if (result) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, R.string.setting_pwd_succeed, 0).show();
            // -1 is Activity.RESULT_OK.
            activity.setResult(-1);
            activity.finish();
        } else {
            CommonUtils.showToast(activity.getString(R.string.setting_pwd_failed), activity);
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return savePassword((Void[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(
                activity,
                null,
                activity.getString(R.string.setting_pwd));
    }
}
