/*
 * Changes the account password in the background while a progress dialog is shown. onPreExecute
 * opens the dialog, and doInBackground encodes the new password and passes the stored current
 * password and the encoded one to the account session. onPostExecute then closes the dialog and
 * reports the outcome. AsyncTask runs these three steps in that order, so progressDialog is always
 * set before onPostExecute reads it.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountSession;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.tongUi.receiver.AccountUpdateHelper;
import com.xiaomi.channel_mface.R;

class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {
    private ProgressDialog progressDialog;
    final ResetPasswordActivity activity;
    final String password;

    ResetPasswordTask(ResetPasswordActivity resetPasswordActivity, String password) {
        this.activity = resetPasswordActivity;
        this.password = password;
    }

    @Override
    protected Boolean doInBackground(Void... voidArr) {
        String encodedPassword = CommonUtils.encodePassword(this.password);
        XiaoMiJID account = XiaoMiAccount.getInstance(this.activity);
        return Boolean.valueOf(new AccountSession(this.activity).changePassword(account.getPassword(), encodedPassword));
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        // When the activity is already finishing, nothing is shown and the dialog is not dismissed
        // here.
        if (!this.activity.isFinishing()) {
            this.progressDialog.dismiss();
            if (bool.booleanValue()) {
                Toast.makeText(this.activity, R.string.setting_pwd_succeed, Toast.LENGTH_SHORT).show();
                // Stores 1 under "reset" and notifies AccountUpdateHelper before finishing with
                // -1, which is Activity.RESULT_OK.
                new AccountStorage(this.activity).saveInt("reset", 1);
                AccountUpdateHelper.handleAccountUpdated(this.activity);
                this.activity.setResult(-1);
                this.activity.finish();
                return;
            }
            // A false result from changePassword leaves the activity open and shows an error
            // message.
            CommonUtils.showMessage(this.activity.getString(R.string.setting_pwd_failed), this.activity);
        }
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.setting_pwd));
    }
}
