/*
 * Completes an SNS login from the WebView callback URL. On a worker thread it calls requestLogin
 * with the activity's auth context, builds an AccountInfo from the token and stores it in the
 * launcher's register container. With an account already on the device, a matching user id saves
 * the credentials, while a different id counts as a mismatch. Without an account, the isNew flag
 * chooses relogin or a new bind. onPostExecute maps the outcome to an activity result and
 * finishes, or shows a toast on failure.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.tongUi.receiver.AccountUpdateHelper;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

class SinaBindTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Internal outcome codes returned by doInBackground; onPostExecute translates them into the
     * activity result codes 2, 3 and 4.
     */
    private static final int RESULT_ACCOUNT_MISMATCH = 1;
    private static final int RESULT_BIND_NEW = 2;
    private static final int RESULT_BIND_SAME = 3;
    private static final int RESULT_FAILED = 4;
    private static final int RESULT_RELOGIN = 5;

    final MlSinaAuthenticateActivity activity;
    private ProgressDialog progressDialog;
    private String url;
    /**
     * Starts empty and only a parse error fills it, so every other failure shows the generic
     * login-failed toast.
     */
    private String errorMessage = "";

    public SinaBindTask(MlSinaAuthenticateActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected Integer doInBackground(Void ... params) {
        AccountApi api = new AccountApi(activity);

        try {
            if (BuildSettings.IS_TEST_SERVER) {
                // On test-server builds the callback prefix is swapped for the staging host before
                // the request; the rest of the URL is kept.
                url = url.replace("https://auth.example/", "http://staging.example/");
            }
            TokenInfo result = api.requestLogin(url, activity.authContext, "SINA_WEIBO");

            // A null token falls through to RESULT_FAILED without setting an error message.
            if (result != null)
            {
                AccountInfo account = new AccountInfo(result.userId, result.extraInfo, result.userId, result.nickname, null, null);
                account.copyFrom(result);
                account.setFlags(result.reset, result.isNew);
                // The account goes into the register container before the outcome is decided, so
                // every non-null token replaces it, even on a mismatch.
                ChannelLauncherActivity.registerContainer.setAccount(account, result.createdTime);

                if (XiaoMiAccount.hasAccount(activity))
                {
                    // Equal user ids refresh the stored username, password, user id and login
                    // result, then call the account update helper.
                    if (result.userId.equals(XiaoMiAccount.getInstance(activity).getUserId())) {
                        AccountStorage storage = new AccountStorage(activity);
                        storage.saveString("username", account.nickname);
                        storage.saveString("password", account.password);
                        storage.saveString("userid", account.uuid);
                        storage.saveLoginResult(result);
                        AccountUpdateHelper.handleAccountUpdated(activity);
                        return RESULT_BIND_SAME;
                    }

                    return RESULT_ACCOUNT_MISMATCH;
                } else {
                    // An isNew value of 1 returns RESULT_RELOGIN, and any other value returns
                    // RESULT_BIND_NEW.
                    if (account.isNew == 1) {
                        return RESULT_RELOGIN;
                    } else {
                        return RESULT_BIND_NEW;
                    }
                }
            }
        } catch (IOException e) {
            // Each exception is logged and ends in RESULT_FAILED, and AccountParseException also
            // sets the toast text.
            MyLog.error(e);
        } catch (AccountParseException e) {
            MyLog.error(e);
            errorMessage = activity.getString(R.string.sns_auth_error);
        } catch (AccountAuthException e) {
            MyLog.error(e);
        } catch (AccountException e) {
            MyLog.error(e);
        }

        return RESULT_FAILED;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.binding));
        // The dialog cannot be cancelled, so the user cannot abort the bind by dismissing it.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // If the activity is already finishing, nothing happens: the dialog is not dismissed and
        // no result is set.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();

            // Comparing the Integer result with the int constants unboxes it. BIND_SAME maps to
            // activity result 4, RELOGIN to 2 and BIND_NEW to 3.
            if (result == RESULT_FAILED) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.common_login_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (result == RESULT_BIND_SAME) {
                activity.setResult(4);
                activity.finish();
            } else if (result == RESULT_RELOGIN) {
                activity.setResult(2);
                activity.finish();
            } else if (result == RESULT_BIND_NEW) {
                activity.setResult(3);
                activity.finish();
            } else {
                // The remaining outcome is RESULT_ACCOUNT_MISMATCH. Its result comes from the
                // isNew flag of the account stored in doInBackground, so an isNew of 1 gives 2 and
                // any other value gives 3.
                if (ChannelLauncherActivity.registerContainer.account.isNew == 1) {
                    activity.setResult(2);
                } else {
                    activity.setResult(3);
                }

                activity.finish();
            }
        }
    }
}
