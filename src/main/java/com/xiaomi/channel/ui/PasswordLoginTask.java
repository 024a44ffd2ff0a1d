/*
 * Logs in with a username and password hash on a background thread, then routes the launcher by
 * the result. On success, the account and the token's creation time go into the launcher's shared
 * registerContainer, the pattern is set to 0x101 and the introduction starts. On failure a toast
 * is shown, the launcher finishes and the login screen opens. A progress dialog stays up from
 * onPreExecute until the result is handled.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

class PasswordLoginTask extends AsyncTask<Void, Void, Integer> {
    private final static int RESULT_SUCCESS = 0;
    private final static int RESULT_FAILED = 1;
    private final static int RESULT_WRONG_PASSWORD = 4;
    private ProgressDialog progressDialog;
    private final String username;
    private final String password;
    final ChannelLauncherActivity activity;

    public PasswordLoginTask(ChannelLauncherActivity launcher, Activity activity,
            String username, String password) {
        super();
        this.activity = launcher;
        this.username = username;
        this.password = password;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        AccountApi accountApi = new AccountApi(activity);
        try {
            TokenInfo tokenInfo = accountApi.loginByHash(username, password);
            // A null token with no exception falls through to RESULT_FAILED.
            if (tokenInfo != null) {
                AccountInfo accountInfo = new AccountInfo(username, password,
                        tokenInfo.userId, tokenInfo.nickname, null, null);
                accountInfo.copyFrom(tokenInfo);
                ChannelLauncherActivity.registerContainer.setAccount(
                        accountInfo, tokenInfo.createdTime);

                return RESULT_SUCCESS;
            }
        } catch (AccountAuthException e) {
            MyLog.logException(e);
        } catch (AccountParseException e) {
            MyLog.logException(e);
            // Only a parse error is reported as a wrong password. Auth, I/O and other account
            // errors are logged and end as RESULT_FAILED.
            return RESULT_WRONG_PASSWORD;
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (AccountException e) {
            MyLog.logException(e);
        }
        return RESULT_FAILED;
    }

    public void onLoginResult(Integer result) {
        // When the launcher is already finishing, nothing is done, not even dismissing the dialog.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        if (result == RESULT_SUCCESS) {
            ChannelLauncherActivity.registerContainer.pattern = 0x101;
            activity.startIntroduction();
        } else if (RESULT_WRONG_PASSWORD == result) {
            Toast.makeText(activity, R.string.wrong_password_for_miui,
                    Toast.LENGTH_LONG).show();
            activity.finish();
            activity.startLogin();
        } else {
            Toast.makeText(activity, R.string.login_failed,
                    Toast.LENGTH_SHORT).show();
            activity.finish();
            activity.startLogin();
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        onLoginResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.logining));
    }
}
