/*
 * Turns an account token into a logged-in session. A background request exchanges the token for an
 * account id and a password hash, which are then passed to loginByHash. If the device already
 * holds that same account, the login result goes straight into AccountStorage and the
 * account-updated handler runs; otherwise the new account is staged in the launcher's
 * registerContainer. The integer result picks the launcher's next step: set a name, start the
 * introduction, add the system account again, or show an error and finish. A progress dialog
 * covers the whole task.
 */
package com.xiaomi.channel.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.HttpFetcher;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.tongUi.receiver.AccountUpdateHelper;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class TokenLoginTask extends AsyncTask<Void, Void, Integer> {
    private final static int RESULT_SUCCESS = 0;
    private final static int RESULT_FAILED = 1;
    /**
     * Success for a new account whose token has no nickname; it sends the user to name setup.
     */
    private final static int RESULT_NEED_PROFILE = 2;
    /**
     * Returned when the server reports BadToken or BadAuthentication; the launcher then asks the
     * system AccountManager to add the account.
     */
    private final static int RESULT_ACCOUNT_MANAGER = 3;
    private final static int RESULT_WRONG_PASSWORD = 4;
    private ProgressDialog progressDialog;
    private final String token;
    final ChannelLauncherActivity activity;

    public TokenLoginTask(ChannelLauncherActivity launcher, Activity activity,
            String token) {
        super();
        this.activity = launcher;
        this.token = token;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The token is URL-encoded with the platform default charset before it goes into the
        // query.
        String url = String
                .format("https://accounts.example/api?r=member/info&token=%s",
                        URLEncoder.encode(token));
        try {
            String result = HttpFetcher.httpGet(activity, url);
            // An empty body skips parsing and ends as RESULT_FAILED.
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                String error = json.optString("error");
                if ("BadToken".equalsIgnoreCase(error)
                        || "BadAuthentication".equalsIgnoreCase(error)) {
                    return RESULT_ACCOUNT_MANAGER;
                } else {
                    // getString throws JSONException when mid or password is missing; that is
                    // logged and ends as RESULT_FAILED. The password is upper-cased before use.
                    String username = json.getString("mid");
                    String password = json.getString("password").toUpperCase();
                    TokenInfo tokenInfo = new AccountApi(activity).loginByHash(
                            username, password);
                    // This branch applies only when an account is stored and its uuid equals the
                    // returned mid. Credentials, ids, the login result and the server time offset
                    // are then saved directly.
                    if (XiaoMiAccount.hasAccount(activity) &&
                            XiaoMiAccount.getInstance(activity)
                            .getUuid().equals(
                                    username)) {
                        if (tokenInfo != null) {
                            AccountStorage accountStorage = new AccountStorage(
                                    activity);
                            accountStorage.saveString("username", username);
                            accountStorage.saveString("password", password);
                            accountStorage.saveString("userid",
                                    tokenInfo.userId);
                            accountStorage.saveString("nickname",
                                    tokenInfo.nickname);
                            accountStorage.saveLoginResult(tokenInfo);
                            ChannelApplication.setServerOffset(activity,
                                    tokenInfo.createdTime);
                            AccountUpdateHelper.handleAccountUpdated(activity);
                            return RESULT_SUCCESS;
                        } else {
                            return RESULT_FAILED;
                        }
                    } else {
                        // For a different or absent account, the token is staged in
                        // registerContainer instead. An empty nickname then gives
                        // RESULT_NEED_PROFILE, so a nickname of "" leads to name setup rather than
                        // the introduction.
                        if (tokenInfo == null) {
                            return RESULT_FAILED;
                        }
                        AccountInfo accountInfo = new AccountInfo(username,
                                password, tokenInfo.userId, tokenInfo.nickname,
                                null, null);
                        accountInfo.copyFrom(tokenInfo);
                        ChannelLauncherActivity.registerContainer.setAccount(
                                accountInfo, tokenInfo.createdTime);
                        return TextUtils.isEmpty(tokenInfo.nickname) ?
                                RESULT_NEED_PROFILE : RESULT_SUCCESS;
                    }
                }
            }
            return RESULT_FAILED;
        } catch (JSONException e) {
            MyLog.logException(e);
        } catch (AccountAuthException e) {
            MyLog.logException(e);
        } catch (AccountParseException e) {
            MyLog.logException(e);
            // As in the password login, only a parse error counts as a wrong password; the other
            // errors give RESULT_FAILED.
            return RESULT_WRONG_PASSWORD;
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (AccountException e) {
            MyLog.logException(e);
        }
        return RESULT_FAILED;
    }

    public void onTokenLoginResult(Integer result) {
        // When the launcher is already finishing, nothing is handled, including the dialog.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        if (RESULT_NEED_PROFILE == result) {
            activity.startSetName();
        } else if (result == RESULT_SUCCESS) {
            // Same pattern value that the password login sets on success before the introduction.
            ChannelLauncherActivity.registerContainer.pattern = 0x101;
            activity.startIntroduction();
        } else if (RESULT_ACCOUNT_MANAGER == result) {
            activity
                    .addMiuiAccount(AccountManager.get(activity));
        } else if (RESULT_WRONG_PASSWORD == result) {
            Toast.makeText(activity, R.string.wrong_password_for_miui,
                    Toast.LENGTH_LONG).show();
            // Error branches finish the launcher without opening the login screen, unlike
            // PasswordLoginTask.
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.login_failed,
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        onTokenLoginResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.logining));
    }
}
