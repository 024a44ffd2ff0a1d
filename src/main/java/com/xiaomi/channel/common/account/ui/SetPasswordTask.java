/*
 * Changes the password of SetPasswordActivity's account on a worker thread. onPreExecute shows a
 * progress dialog. changePassword hashes the new password, calls changePasswordWithAuth with uuid,
 * sid, token and the stored password, and updates the account in place. onChangePasswordResult
 * reports success with a toast and RESULT_OK, or shows a failure message.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;
import com.xiaomi.channel.common.account.XMAccountHelper;
import com.xiaomi.channel.common.utils.CommonUtils;

class SetPasswordTask extends AsyncTask<Void, Void, Boolean> {
    final SetPasswordActivity setPasswordActivity;
    final String password;
    private ProgressDialog progressDialog;
    
    SetPasswordTask(SetPasswordActivity setPasswordActivity, String password) {
        this.setPasswordActivity = setPasswordActivity;
        this.password = password;
    }
    
    protected Boolean changePassword(Void... params) {
        XMAccountHelper accountHelper = new XMAccountHelper(this.setPasswordActivity);
        String enc_pw = CommonUtils.md5(this.password);
        int result = accountHelper.changePasswordWithAuth(
                this.setPasswordActivity.account.uuid, 
                this.setPasswordActivity.account.sid,
                this.setPasswordActivity.account.token,
                this.setPasswordActivity.account.password, enc_pw);
        // A return of 1 is the only failure; every other code counts as success.
        if (result == 1) {
            return Boolean.valueOf(false);
        } else {
            // This must run before the else branch below, which copies account.password into
            // ticket and so stores enc_pw there, not the old value.
            this.setPasswordActivity.account.password = enc_pw;
            // Code 0 clears extraInfo2 and ticket. Any other success code, such as 2, stores the
            // plain new password in extraInfo2 and the hash in ticket.
            if (result == 0) {
                this.setPasswordActivity.account.extraInfo2 = null;
                this.setPasswordActivity.account.ticket = null;
            } else {
                this.setPasswordActivity.account.extraInfo2 = this.password;
                this.setPasswordActivity.account.ticket = this.setPasswordActivity.account.password;
            }
            return Boolean.valueOf(true);
        }
    }

    protected void onChangePasswordResult(Boolean succeed) {
        // Once the activity is finishing, the result is dropped and the progress dialog is left
        // alone.
        if (!this.setPasswordActivity.isFinishing()) {
            progressDialog.dismiss();
            if (succeed.booleanValue()){
                Toast.makeText(this.setPasswordActivity, R.string.set_password_succeeded, Toast.LENGTH_SHORT).show();
                this.setPasswordActivity.setResult(Activity.RESULT_OK);
                this.setPasswordActivity.finish();
            } else {
                CommonUtils.showMessage(this.setPasswordActivity.getString(R.string.set_password_failed), this.setPasswordActivity);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return changePassword(params);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        onChangePasswordResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.setPasswordActivity, null, 
                this.setPasswordActivity.getString(R.string.changing_password));
    }
}
