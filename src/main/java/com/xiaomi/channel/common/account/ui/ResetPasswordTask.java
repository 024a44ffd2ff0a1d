/*
 * Changes the signed-in user's password on a worker thread. onPreExecute shows a progress dialog.
 * resetPassword hashes the new password and sends it, with the password held by the current
 * XiaoMiJID, through XMAuthUtil.changePassword. onResetPasswordResult then reports a toast and
 * RESULT_OK, or shows a failure message.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XMAuthUtil;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.CommonUtils;

class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {  
    final ResetPasswordActivity resetPasswordActivity;
    final String newPassword;
    private ProgressDialog progressDialog;
    
    ResetPasswordTask(ResetPasswordActivity resetPasswordActivity, String newPassword) {
        this.resetPasswordActivity = resetPasswordActivity;
        this.newPassword = newPassword;
    }

    protected Boolean resetPassword(Void... params) {

        // Only this hash is passed on; newPassword itself goes no further than CommonUtils.md5.
        String pwdmd5 = CommonUtils.md5(this.newPassword);
        XiaoMiJID jid = XiaoMiJID.getInstance(this.resetPasswordActivity);
        return new XMAuthUtil(this.resetPasswordActivity).changePassword(jid.getPassword(), pwdmd5);
    }
    
    protected void onResetPasswordResult(Boolean succeed) {
        // Once the activity is finishing, the result is dropped and the progress dialog is left
        // alone.
        if (!this.resetPasswordActivity.isFinishing()) {
            this.progressDialog.dismiss();
            if (succeed){
                Toast.makeText(this.resetPasswordActivity, R.string.reset_password_succeeded, Toast.LENGTH_SHORT).show();
                // On success the task stores 1 under "reset" and resets XiaoMiJID before returning
                // RESULT_OK, so the caller sees the change already recorded.
                new XMAccountManager(this.resetPasswordActivity).saveInt("reset", 1);
                XiaoMiJID.reset();
                this.resetPasswordActivity.setResult(Activity.RESULT_OK);
                this.resetPasswordActivity.finish();
            } else {
                CommonUtils.showMessage(this.resetPasswordActivity.getString(R.string.reset_password_failed), this.resetPasswordActivity);
            }
        }
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        return resetPassword(params);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        onResetPasswordResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.resetPasswordActivity, null, 
                this.resetPasswordActivity.getString(R.string.changing_password));
    }
    
}
