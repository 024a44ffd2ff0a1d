/*
 * Logs in with an account name and password value in the background while a progress dialog shows,
 * and turns the outcome into a numeric code that handleResult maps to a screen result, a toast or
 * a confirm dialog. On a non-null token the account is first staged in the launcher's register
 * container. After that, no account on the device gives 0 or 5 depending on the nickname, a
 * different signed-in user gives 2, and the same user has its session refreshed and gives 4.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.tongUi.receiver.AccountUpdateHelper;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

class LoginTask extends AsyncTask {
    private static final int RESULT_CONFIRM = 2;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_LOGGED_IN = 4;
    private static final int RESULT_NEED_ACTIVATE = 5;
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_TIME_ERROR = 6;
    private static final int RESULT_WRONG_PASSWORD = 3;
    final LoginActivity activity;
    private final String password;
    /**
     * Created in onPreExecute; handleResult dismisses it only when the activity is not finishing.
     */
    private ProgressDialog progressDialog;
    private final String username;

    public LoginTask(LoginActivity loginActivity, String username, String password) {
        this.activity = loginActivity;
        this.username = username;
        this.password = password;
    }

    protected Integer login(Void... voidArr) {
        AccountApi accountApi = new AccountApi(this.activity);
        try {
            // A null token falls through to result 1, the same as a failure.
            TokenInfo loginByHash = accountApi.loginByHash(this.username, this.password);
            if (loginByHash != null) {
                AccountInfo accountInfo = new AccountInfo(this.username, this.password, loginByHash.userId, loginByHash.nickname, null, null);
                accountInfo.copyFrom(loginByHash);
                // Staged for every non-null token before any branch is taken; LoginWarningCallback
                // later reads its nickname.
                ChannelLauncherActivity.registerContainer.setAccount(accountInfo, loginByHash.createdTime);
                if (!XiaoMiAccount.hasAccount(this.activity)) {
                    // No account on the device: 0 when the server returned a nickname and 5 when
                    // it is empty, which handleResult turns into screen results 2 and 3.
                    return TextUtils.isEmpty(loginByHash.nickname) ? Integer.valueOf(5) : Integer.valueOf(0);
                } else if (!TextUtils.equals(XiaoMiAccount.getInstance(this.activity).getUserId(), loginByHash.userId)) {
                    // A different account is already signed in on this device
                    return 2;
                } else {
                    // When the same user logs in again, the stored credentials and token are
                    // refreshed in place, and a log-off that came before is over.
                    this.activity.accountSession.saveString("username", this.username);
                    this.activity.accountSession.saveString("password", this.password);
                    this.activity.accountSession.saveString("userid", loginByHash.userId);
                    this.activity.accountSession.saveLoginResult(loginByHash);
                    MLPreferenceUtils.setLoggedOff(this.activity, false);
                    AccountUpdateHelper.handleAccountUpdated(this.activity);
                    return 4;
                }
            }
        } catch (AccountAuthException e) {
            // An auth failure is only logged and ends as 1, while a parse failure returns 3, shown
            // as a wrong password.
            MyLog.logException(e);
        } catch (AccountParseException e) {
            MyLog.logException(e);
            return 3;
        } catch (IOException e) {
            MyLog.logException(e);
            // Only an SSL handshake failure whose message mentions ExtCertPathValidatorException
            // returns 6, shown as an incorrect system time; every other I/O error ends as 1.
            if ((e instanceof SSLHandshakeException) && e.getMessage() != null && e.getMessage().contains("ExtCertPathValidatorException")) {
                return 6;
            }
        } catch (AccountException e) {
            MyLog.logException(e);
        }
        return 1;
    }

    protected void handleResult(Integer num) {
        // Nothing is done once the activity is finishing, not even dismissing the dialog.
        if (!this.activity.isFinishing()) {
            this.progressDialog.dismiss();
            // Task codes are mapped to screen results: 4 stays 4, 0 becomes 2 and 5 becomes 3;
            // codes 1, 3 and 6 only show a toast and leave the screen open for another try.
            if (4 == num.intValue()) {
                this.activity.setResult(4);
                this.activity.finish();
            } else if (1 == num.intValue()) {
                Toast.makeText(this.activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
            } else if (3 == num.intValue()) {
                Toast.makeText(this.activity, R.string.wrong_password, Toast.LENGTH_SHORT).show();
            } else if (2 == num.intValue()) {
                // For code 2 the user must confirm; LoginWarningCallback then finishes the screen
                // as code 0 or 5 would, and NoopRunnable handles the other choice.
                CommonUtils.showConfirmDialog(this.activity.getString(R.string.login_warning), this.activity, new LoginWarningCallback(this), new NoopRunnable(this));
            } else if (num.intValue() == 0) {
                this.activity.setResult(2);
                this.activity.finish();
            } else if (5 == num.intValue()) {
                this.activity.setResult(3);
                this.activity.finish();
            } else if (6 == num.intValue()) {
                Toast.makeText(this.activity, R.string.login_error_incorrect_system_time, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return login((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.logining));
    }
}
