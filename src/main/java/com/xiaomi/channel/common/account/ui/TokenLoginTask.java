/*
 * Signs in with a token. In the background it fetches member info for the URL-encoded token over
 * HTTPS, reads mid and password, logs in through XMAccountHelper and sorts the outcome into five
 * result codes. On the UI thread, handleResult dismisses the progress dialog and routes to name
 * entry, finishRegistration, account replacement, or a toast followed by finish. When the
 * logged-in user already matches mid, the credentials and session are saved through
 * XMAccountManager; otherwise a new XMAccount is handed to
 * CommonLoginLauncherActivity.registerContainer.
 */
package com.xiaomi.channel.common.account.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.HttpsUtils;
import com.xiaomi.channel.common.account.LoginSession;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountHelper;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class TokenLoginTask extends AsyncTask<Void, Void, Integer> {
    private final String token;

    /**
     * Returned by doInBackground and matched only in handleResult.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_EMPTY_NICKNAME = 2;
    private static final int RESULT_BAD_TOKEN = 3;
    private static final int RESULT_BAD_REQUEST = 4;

    private ProgressDialog progressDialog;
    final CommonLoginLauncherActivity activity;

    public TokenLoginTask(CommonLoginLauncherActivity activity, Activity launchingActivity,
            String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String url = String.format("https://user-api.example/api?r=member/info&token=%s",
                URLEncoder.encode(token));
        int result;
        try {
            String content = HttpsUtils.fetchContent(activity, url);
            // An empty body counts as a failure without any parsing.
            if (TextUtils.isEmpty(content)) {
                result = RESULT_FAILED;
            } else {
                JSONObject root = new JSONObject(content);
                // optString does not throw when error is absent, unlike getString below, so a
                // normal reply goes on to the login branch.
                String error = root.optString("error");
                if ("BadToken".equalsIgnoreCase(error)
                        || "BadAuthentication".equalsIgnoreCase(error)) {
                    result = RESULT_BAD_TOKEN;
                } else {
                    // mid and password are required: a missing key throws JSONException, which
                    // ends as RESULT_FAILED.
                    String userName = root.getString("mid");
                    String password = root.getString("password").toUpperCase();
                    // Filled in by login; the branches below read its error key.
                    Bundle errorAndSuid = new Bundle();
                    LoginSession session = new XMAccountHelper(activity).login(userName,
                            password, errorAndSuid);
                    // Branch one: the current user is already logged in as mid, so the stored
                    // credentials, session and server offset are refreshed in place. A null
                    // session here is a plain failure.
                    if (XiaoMiJID.isLoggedIn(activity)
                            && XiaoMiJID.getInstance(activity).getUserId().equals(userName)) {
                        if (session != null) {
                            XMAccountManager accountManager = new XMAccountManager(activity);
                            accountManager.saveString("username", userName);
                            accountManager.saveString("password", password);
                            accountManager.saveString("userid", session.uid);
                            accountManager.saveString("nickname", session.nickname);
                            accountManager.saveSession(session);
                            CommonApplication.setServerOffset(activity, session.timeDiff);
                            XiaoMiJID.reset();
                            result = RESULT_SUCCESS;
                        } else {
                            result = RESULT_FAILED;
                        }
                    } else if (session == null || errorAndSuid.containsKey("error")) {
                        if ("400".equalsIgnoreCase(errorAndSuid.getString("error"))) {
                            result = RESULT_BAD_REQUEST;
                        } else {
                            result = RESULT_FAILED;
                        }
                    } else {
                        // Branch three: a successful login for a user who is not the current one.
                        // The account and session.timeDiff go to registerContainer, and an empty
                        // nickname sends the user to name entry instead of success.
                        XMAccount account = new XMAccount(userName, password, session.uid,
                                session.nickname, null, null);
                        account.setSession(session.sid, session.token);
                        CommonLoginLauncherActivity.registerContainer.setNewAccount(account,
                                session.timeDiff);
                        if (TextUtils.isEmpty(session.nickname)) {
                            result = RESULT_EMPTY_NICKNAME;
                        } else {
                            result = RESULT_SUCCESS;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            MyLog.logException(e);
            result = RESULT_FAILED;
        }
        return result;
    }

    @Override
    public void onPostExecute(Integer result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // No cancel listener is set, so the dialog stays up until handleResult dismisses it.
        progressDialog = ProgressDialog.show(activity, null,
                activity.getString(ResourceIds.loginProgress));
    }

    public void handleResult(Integer result) {
        // Once the activity is finishing nothing is done, not even dismissing the dialog.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (RESULT_EMPTY_NICKNAME == result.intValue()) {
                activity.startSetName();
            } else if (result.intValue() == RESULT_SUCCESS) {
                // flowState is set before finishRegistration is called, so the registration flow
                // finishes with that state already in place.
                CommonLoginLauncherActivity.registerContainer.flowState = 257;
                activity.finishRegistration();
            } else if (RESULT_BAD_TOKEN == result.intValue()) {
                // A rejected token hands the platform AccountManager to replaceAccount instead of
                // closing the screen.
                AccountManager accountManager = AccountManager.get(activity);
                activity.replaceAccount(accountManager);
            } else if (RESULT_BAD_REQUEST == result.intValue()) {
                // A bad request and a general failure both show a toast and close the screen; they
                // differ only in the message and the toast length.
                Toast.makeText(activity, ResourceIds.loginBadRequest, Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(activity, ResourceIds.loginFailed, Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            }
        }
    }
}
