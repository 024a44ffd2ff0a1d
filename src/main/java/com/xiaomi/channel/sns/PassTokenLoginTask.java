/*
 * Re-authenticates the signed-in account before the binding page is shown. onPreExecute switches
 * the bind screen to its loading view. The background step logs in with the service token, or else
 * with the pass token. The main-thread step then stores the fresh token and opens the binding
 * page, or, when login produced nothing, asks the user for the password and hands the outcome to
 * PasswordSetCallback.
 */
package com.xiaomi.channel.sns;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

class PassTokenLoginTask extends AsyncTask<Void, Void, TokenInfo>  {


    final SnsBindActivity activity;
    final String serviceToken;
    final String userId;
    final String passToken;

    PassTokenLoginTask(SnsBindActivity activity, String serviceToken, String userId, String passToken) {
        this.activity = activity;
        this.serviceToken = serviceToken;
        this.userId = userId;
        this.passToken = passToken;
    }

    protected TokenInfo loginAccount(Void... params) {
        TokenInfo newTokenInfo = null;
        AccountApi accountApi = new AccountApi(AppGlobals.getApplication());
        try {
            // The service token wins when both tokens are set; if both are empty, no request is
            // made and null is returned.
            if (!TextUtils.isEmpty(serviceToken)) // use serviceToken to validate
                newTokenInfo = accountApi.loginWithServiceToken(userId, serviceToken);
            else if (!TextUtils.isEmpty(passToken)) // use passToken to validate
                newTokenInfo = accountApi.loginByPassToken(userId, passToken);
        } catch (AccountAuthException e) {
            // Every failure is only logged, so callers see any error as a null result.
            MyLog.a("SnsBindActivity loginUsingPassToken ", e);
        } catch (AccountParseException e) {
            MyLog.a("SnsBindActivity loginUsingPassToken ", e);
        } catch (IOException e) {
            MyLog.a("SnsBindActivity loginUsingPassToken ", e);
        } catch (AccountException e) {
            MyLog.a("SnsBindActivity loginUsingPassToken ", e);
        }
        return newTokenInfo;
    }

    protected void onLoginDone(TokenInfo newTokenInfo) {

        // A null result covers empty tokens as well as failed logins. The dialog's callback loads
        // the page only on success; otherwise the loading view stays shown.
        if (newTokenInfo == null) {
            MLCommonUtils.showPasswordDialog(activity, activity.getString(R.string.reinput_pwd_title),
                    activity.getString(R.string.openapp_auth_failed_desc), new PasswordSetCallback(this));
            return;
        }

        // success
        AccountStorage storage = new AccountStorage(activity);
        storage.saveLoginResult(newTokenInfo);
        // The server offset must be set before loadBindPage, which subtracts it from the local
        // clock to build the signed ts parameter.
        CommonApplication.setServerOffset(activity, newTokenInfo.createdTime);
        XiaoMiAccount.reload();
        ChannelApplication.networkCallbacks.clearTransfers(AppGlobals.getApplication());
        activity.loadBindPage(userId, newTokenInfo.passToken, newTokenInfo.security);
    }

    @Override
    protected void onPreExecute() {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.webContainer.setVisibility(View.GONE);
    }

    @Override
    protected TokenInfo doInBackground(Void... params) {
        return loginAccount(params);
    }

    @Override
    protected void onPostExecute(TokenInfo newTokenInfo) {
        onLoginDone(newTokenInfo);
    }
}
