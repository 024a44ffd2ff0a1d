/*
 * Changes the account password on a background thread. Both passwords are hashed, the change is
 * sent through AccountSession, and after a success the task logs in again with the new hash and
 * stores the new token. A progress dialog that cannot be cancelled stays up from onPreExecute
 * until onPostExecute. onPostExecute then starts the channel service and shows a success dialog
 * whose runnable finishes the activity, or it shows a failure message. The result reflects only
 * the password change; a failed re-login is logged and does not turn it false.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountSession;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
    private ProgressDialog progressDialog;
    final ChangePasswordActivity activity;

    final String oldPassword;
    final String newPassword;

    ChangePasswordTask(ChangePasswordActivity activity, String oldPwd, String newPwd) {
        super();
        this.activity = activity;
        this.oldPassword = oldPwd;
        this.newPassword = newPwd;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AccountSession accountSession = new AccountSession(activity);
        String userId = XiaoMiAccount.getInstance().getUuid();
        // Only hashes leave this method, and the same new hash is reused for the re-login below.
        String oldPasswordHash = CommonUtils.hashPassword(oldPassword);
        String newPasswordHash = CommonUtils.hashPassword(newPassword);
        boolean result = accountSession.changePassword(oldPasswordHash, newPasswordHash);
        if (result) {
            TokenInfo tokenInfo = null;
            AccountApi accountApi = new AccountApi(AppGlobals.getApplication());
            // Every login error is logged and leaves tokenInfo null, which skips saving.
            try {
                tokenInfo = accountApi.loginByHash(userId, newPasswordHash);
            } catch (AccountAuthException e) {
                MyLog.logError("ChangePasswordActivity loginUsingPassword ", e);
            } catch (AccountParseException e) {
                MyLog.logError("ChangePasswordActivity loginUsingPassword ", e);
            } catch (IOException e) {
                MyLog.logError("ChangePasswordActivity loginUsingPassword ", e);
            } catch (AccountException e) {
                MyLog.logError("ChangePasswordActivity loginUsingPassword ", e);
            }

            // With a token, the steps run in this order: save the login result, set the login time
            // from the token's creation time, reload the cached account, and clear pending
            // transfers.
            if (tokenInfo != null) {
                AccountStorage accountStorage = new AccountStorage();
                accountStorage.saveLoginResult(tokenInfo);
                CommonApplication.setLoginTime(tokenInfo.createdTime);
                XiaoMiAccount.reload();
                ChannelApplication.networkCallbacks
                        .clearTransfers(AppGlobals.getApplication());
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity,
                null, activity.getResources().getText(R.string.changing_pwd));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // When the activity is already finishing, no dialog or message is handled.
        if(activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        if (result) {
            // The channel service starts before the success dialog; the activity finishes only
            // when the dialog's runnable runs.
            Runnable r = new ChangePasswordFinishRunnable(this);
            MLServiceClient.startChannel(activity);
            CommonUtils.showMessageDialog(activity.getString(
                    R.string.changing_pwd_succeed), activity, r, null);
        } else {
            CommonUtils.showMessage(activity.getString(
                    R.string.changing_pwd_failed), activity);
        }
    }
}
