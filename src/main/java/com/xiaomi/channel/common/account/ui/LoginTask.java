/*
 * Signs in on a worker thread and turns the outcome into an activity result for LoginActivity.
 * onPreExecute shows a progress dialog, and loginInBackground calls XMAccountHelper.login and
 * classifies the session against the currently signed-in XiaoMiJID. onLoginResult maps each class
 * to a toast, or to setResult 2, 3 or 4 followed by finish. The account is put into
 * CommonLoginLauncherActivity.registerContainer before classification, and onLoginResult reads it
 * back in the bound-elsewhere case.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;
import com.xiaomi.channel.common.account.LoginSession;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountHelper;
import com.xiaomi.channel.common.account.XiaoMiJID;

class LoginTask extends AsyncTask<Void, Void, Integer> {
  /**
   * Internal codes only; onLoginResult translates them into the activity result codes the caller
   * sees.
   */
  private static final int RESULT_NETWORK_ERROR = 0;
  private static final int RESULT_FAILED = 1;
  private static final int RESULT_BOUND_ELSEWHERE = 2;
  private static final int RESULT_NEED_BIND = 3;
  private static final int RESULT_SUCCESS_BOUND = 4;
  private static final int RESULT_SUCCESS_NO_BIND = 5;
  final LoginActivity loginActivity;
  private final String username;
  private final String password;
  private ProgressDialog progressDialog;

  public LoginTask(LoginActivity loginActivity, String username, String password) {
    this.loginActivity = loginActivity;
    this.username = username;
    this.password = password;
  }

  protected Integer loginInBackground(Void... params) {
    XMAccountHelper accountHelper = new XMAccountHelper(this.loginActivity);
    Bundle extras = new Bundle();
    LoginSession session = accountHelper.login(this.username, this.password, extras);
    Integer ret;
    // A returned session counts only when login put no error key into extras.
    if (session != null && !extras.containsKey("error")) {
      XMAccount account = new XMAccount(this.username, this.password, session.uid, session.nickname, null, null);
      account.setSession(session.sid, session.token);
      // Stored before the checks below, so registerContainer.newAccount holds this account even
      // when the result is not a bound success.
      CommonLoginLauncherActivity.registerContainer.setNewAccount(account, session.timeDiff);
      // With no signed-in JID, an empty nickname gives RESULT_SUCCESS_NO_BIND and a non-empty one
      // gives RESULT_NETWORK_ERROR, which onLoginResult ends with result 2.
      if (!XiaoMiJID.isLoggedIn(this.loginActivity)) {
        ret = TextUtils.isEmpty(session.nickname) ? RESULT_SUCCESS_NO_BIND : RESULT_NETWORK_ERROR;
      } else if (!TextUtils.equals(XiaoMiJID.getInstance(this.loginActivity).getUserId(), session.uid)) {
        ret = RESULT_BOUND_ELSEWHERE;
      } else {
        // Only when the session's uid matches the signed-in user are the credentials and session
        // persisted and XiaoMiJID reset.
        this.loginActivity.accountManager.saveString("username", this.username);
        this.loginActivity.accountManager.saveString("password", this.password);
        this.loginActivity.accountManager.saveString("userid", session.uid);
        this.loginActivity.accountManager.saveSession(session);
        XiaoMiJID.reset();
        ret = RESULT_SUCCESS_BOUND;
      }
    } else {
      // A null session with no error key gives RESULT_FAILED, because equalsIgnoreCase(null) is
      // false. Only the error "400", in any case, maps to RESULT_NEED_BIND.
      ret = !"400".equalsIgnoreCase(extras.getString("error")) ? RESULT_FAILED
          : RESULT_NEED_BIND;
    }
    return ret;
  }

  protected void onLoginResult(Integer result) {
    // When the activity is already finishing, nothing is shown and the progress dialog is not
    // dismissed.
    if (!this.loginActivity.isFinishing()) {
      this.progressDialog.dismiss();
      if (RESULT_SUCCESS_BOUND == result) {
        this.loginActivity.setResult(4);
        this.loginActivity.finish();
      } else if (RESULT_FAILED == result) {
        Toast.makeText(this.loginActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
      } else if (RESULT_NEED_BIND == result) {
        Toast.makeText(this.loginActivity, R.string.login_rejected, Toast.LENGTH_SHORT).show();
      } else if (RESULT_BOUND_ELSEWHERE == result) {
        // Reads the nickname of the account stored by loginInBackground: an empty one yields
        // result 3, anything else yields 2.
        if (TextUtils.isEmpty(CommonLoginLauncherActivity.registerContainer.newAccount.nickname)) {
          this.loginActivity.setResult(3);
        } else {
          this.loginActivity.setResult(2);
        }
        this.loginActivity.finish();
      } else if (result == RESULT_NETWORK_ERROR) {
        this.loginActivity.setResult(2);
        this.loginActivity.finish();
      } else if (RESULT_SUCCESS_NO_BIND == result) {
        this.loginActivity.setResult(3);
        this.loginActivity.finish();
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

  @Override
  protected void onPreExecute() {
    this.progressDialog = ProgressDialog.show(this.loginActivity, null,
        this.loginActivity.getString(R.string.logging_in));
  }

}
