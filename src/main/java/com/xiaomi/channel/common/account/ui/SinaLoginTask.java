/*
 * Logs in to the account service with a third-party token pair and maps the outcome to an activity
 * result. onPreExecute shows a non-cancelable dialog. doInBackground sends the tokens, parses the
 * returned account into the shared register container and returns a numeric outcome. onPostExecute
 * dismisses the dialog and either shows an error toast or sets a result code and finishes the
 * activity. errorMessage is written on the background thread and read only after that work
 * completes.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.LoginSession;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountHelper;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class SinaLoginTask extends AsyncTask<Void, Void, Integer> {
    private static final int RESULT_BOUND = 3;
    private static final int RESULT_ERROR = 4;
    private static final int RESULT_EXPIRED = 5;
    private static final int RESULT_LOGGED_IN = 1;
    private static final int RESULT_REGISTERED = 2;
    protected String token = null;
    protected String tokenSecret = null;
    final SinaAuthenticateActivity activity;
    /**
     * Empty means there is no specific message, in which case the generic login-failed toast is
     * shown.
     */
    private String errorMessage = "";
    private ProgressDialog progressDialog;

    public SinaLoginTask(SinaAuthenticateActivity activity, String token, String tokenSecret) {
        this.activity = activity;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    protected Integer loginInBackground(Void[] params) {
        // If either value is missing, the task fails before any request. LoginRunnable passes one
        // token for both values, so a null token from the code exchange ends up here.
        if (TextUtils.isEmpty(this.token) || TextUtils.isEmpty(this.tokenSecret)) {
            this.errorMessage = this.activity.getString(ResourceIds.sina_auth_failed);
        } else {
            XMAccountHelper util = new XMAccountHelper(this.activity);
            try {
                // The first argument is an empty string. The third-party type comes from the
                // application object, which must be a CommonApplication or the cast throws.
                String response = util.snsLogin("", this.token, this.tokenSecret, ((CommonApplication) this.activity.getApplicationContext()).getThirdPartyType());
                if (!TextUtils.isEmpty(response)) {
                    JSONObject object = new JSONObject(response);
                    // Any status other than OK, and an empty response, fall through to outcome 4.
                    if ("OK".equalsIgnoreCase(object.getString("S"))) {
                        JSONObject robject = object.getJSONObject("R");
                        XMAccount newAccount = util.parseAccount(robject);
                        String utcTime = robject.optString("utc_time");
                        // The parsed account is stored together with the time elapsed since the
                        // server's utc_time, which is an empty string when that field is absent.
                        CommonLoginLauncherActivity.registerContainer.setNewAccount(newAccount, LoginSession.elapsedSince(utcTime));
                        Integer result;
                        // If a user is already logged in and the uuid matches, the stored
                        // credentials are overwritten and the current identity is reset, giving 3.
                        // A different user gives 1 and nothing is saved.
                        if (XiaoMiJID.isLoggedIn(this.activity)) {
                            if (newAccount.uuid.equals(XiaoMiJID.getInstance(this.activity).getUserId())) {
                                XMAccountManager accountManager = new XMAccountManager(this.activity);
                                accountManager.saveString("username", newAccount.username);
                                accountManager.saveString("password", newAccount.password);
                                accountManager.saveString("userid", newAccount.uuid);
                                accountManager.saveString("xm_sid", newAccount.sid);
                                accountManager.saveString("token", newAccount.token);
                                XiaoMiJID.reset();
                                result = Integer.valueOf(3);
                            } else {
                                result = Integer.valueOf(1);
                            }
                            return result;
                        }
                        // With nobody logged in, an isNew value of 1 gives 5 and any other value
                        // gives 2.
                        if (newAccount.isNew == 1) {
                            result = Integer.valueOf(5);
                        } else {
                            result = Integer.valueOf(2);
                        }
                        return result;
                    }
                }
            } catch (IOException e) {
                MyLog.logException(e);
            } catch (JSONException e2) {
                MyLog.logException(e2);
            }
        }
        // Outcome 4 covers missing tokens, an empty or non-OK response, and network or parse
        // exceptions.
        return Integer.valueOf(4);
    }

    protected void onLoginResult(Integer result) {
        // If the activity is already finishing, nothing is shown and the dialog is left alone.
        if (!this.activity.isFinishing()) {
            this.progressDialog.dismiss();
            // Outcome 4 shows a toast; every other outcome sets a result and finishes the
            // activity. Outcome 3 gives result 4, 5 gives 2 and 2 gives 3.
            if (result.intValue() == 4) {
                if (!TextUtils.isEmpty(this.errorMessage)) {
                    Toast.makeText(this.activity, this.errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.activity, ResourceIds.login_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (result.intValue() == 3) {
                this.activity.setResult(4);
                this.activity.finish();
            } else if (result.intValue() == 5) {
                this.activity.setResult(2);
                this.activity.finish();
            } else if (result.intValue() == 2) {
                this.activity.setResult(3);
                this.activity.finish();
            } else {
                // Outcome 1 reads isNew from the account stored during the background step. A new
                // account gives result 2 and an existing one 3, the same split as outcomes 5 and
                // 2.
                if (CommonLoginLauncherActivity.registerContainer.newAccount.isNew == 1) {
                    this.activity.setResult(2);
                } else {
                    this.activity.setResult(3);
                }
                this.activity.finish();
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loginInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoginResult(result);
    }

    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(ResourceIds.logging_in));
        // Not cancelable, so the dialog stays until the result handler runs.
        this.progressDialog.setCancelable(false);
    }
}
