/*
 * Runs a multi-screen login and registration flow. onCreate copies branding extras into static
 * fields, creates the shared RegisterContainer and starts the first screen chosen by the
 * login-type extra. Each child screen is started for a result. onActivityResult matches the
 * request code and result code to decide whether to start the next screen, save the account or
 * finish. The container's flowState records which branch was taken and steers later decisions:
 * values at or below STATE_THRESHOLD mean the name-input flow, and values above it mean login,
 * set-name or Sina flows. A separate AccountManager path reuses a "com.miui.auth" account's token
 * or replaces that account.
 */
package com.xiaomi.channel.common.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;

/**
 * This activity is invoked when users want to login or register some kind of accounts.
 */
public class CommonLoginLauncherActivity extends Activity implements
        AccountManagerCallback<Bundle> {
    /**
     * Shared by every step of one registration flow; a fresh onCreate replaces it, so the steps read and
     * write this single instance rather than passing data through intents.
     */
    protected static RegisterContainer registerContainer;

    /**
     * Static so that screens started from here can read the branding without extras. onCreate
     * overwrites it on every launch and sets it to 0 when the extra is absent.
     */
    public static int logoResId;

    public static String appName;

    /**
     * InputNameActivity uses this as the target of its privacy link. It is null when the extra is
     * absent.
     */
    public static String privacyUrl;

    public static final String EXTRA_LOGO_RES_ID = "logo_res_id";
    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_PRIVACY_URL = "privacy_url";

    public static final String EXTRA_ACCOUNT = "account";

    public static final String EXTRA_TIME_OFFSET = "time_offset";

    /**
     * onCreate reads this to pick the first screen. When it is absent the flow starts as
     * LOGIN_TYPE_REGISTER.
     */
    public static final String EXTRA_LOGIN_TYPE = "login_type";

    public static final int REQUEST_CODE_BASE = CommonApplication.nextId();

    public static final int LOGIN_TYPE_LOGIN = 1;

    public static final int LOGIN_TYPE_REGISTER = 2;

    public static final int LOGIN_TYPE_SINA = 3;

    /**
     * startInputName chooses FLOW_LOGIN_ONLY when the device can send SMS and FLOW_REGISTER_ONLY
     * otherwise. InputNameActivity tests for FLOW_LOGIN_ONLY to decide whether to submit the name
     * at once.
     */
    public static final int FLOW_LOGIN_ONLY = 1;

    public static final int FLOW_REGISTER_ONLY = 2;

    /**
     * Splits flowState values into two groups. The FLOW_ constants (1, 2) and the default 0 lie at
     * or below it, while every STATE_ constant (257 to 262) lies above it. The VerificationCode
     * and SetPhone branches compare against it, and since no value equals 255, their "<=" and "<"
     * tests agree.
     */
    public static final int STATE_THRESHOLD = 255;

    /**
     * The STATE_ values are written into flowState as the flow reaches each point. STATE_SINA_BIND
     * is the only one onActivityResult tests for equality; the others matter only for being above
     * STATE_THRESHOLD.
     */
    public static final int STATE_LOGIN_DONE = 257;
    public static final int STATE_LOGIN_EXIT = 258;

    public static final int STATE_SET_NAME_SMS = 259;
    public static final int STATE_SET_NAME = 260;

    public static final int STATE_SINA_BIND = 261;
    public static final int STATE_SINA_SKIP = 262;

    public static boolean canRegisterAccount(Context context) {
        return false;
    }

    public static boolean canUseAccountLogin(Context context) {
        return false;
    }

    private void finishSelf() {
        finish();
    }

    /**
     * Requests removal of the first "com.miui.auth" account, if there is one, with no callback. It
     * then asks for a new account of that type, with this activity hosting any UI and acting as
     * the callback, so run() is called when adding completes.
     */
    void replaceAccount(AccountManager accountManager) {
        Account accounts[] = accountManager.getAccountsByType("com.miui.auth");
        if (accounts.length > 0) {
            accountManager.removeAccount(accounts[0], null, null);
        }
        accountManager.addAccount("com.miui.auth", null, null, null,
                this, this, null);
    }

    /**
     * The value becomes the register_succeed_info extra. Both callers in onActivityResult pass
     * null.
     */
    private void openRegisterSucceed(String sina_id) {
        Intent intent = new Intent(this, RegisterSucceedActivity.class);
        intent.putExtra("register_succeed_info", sina_id);
        startActivityForResult(intent, RegisterSucceedActivity.requestCode);
    }
    /**
     * Called only after a successful Sina authentication on a China-region device that can send
     * SMS. It passes a resource string together with the send_sms flag.
     */
    private void openRegisterSucceedWithSms(String sina_id, boolean needSendSms) {
        Intent intent = new Intent(this, RegisterSucceedActivity.class);
        intent.putExtra("register_succeed_info", sina_id);
        intent.putExtra("send_sms", needSendSms);
        startActivityForResult(intent, RegisterSucceedActivity.requestCode);
    }

    /**
     * Returns the "token" user data of the first "com.miui.auth" account, or null when no such
     * account exists. Callers use TextUtils.isEmpty, so a null token and an empty token are
     * handled the same way.
     */
    private String getAuthToken(AccountManager accountManager) {
        String token = null;
        Account accounts[] = accountManager.getAccountsByType("com.miui.auth");
        if (accounts.length > 0) {
            token = accountManager.getUserData(accounts[0], "token");
        }
        return token;
    }

    /**
     * flowState must be set before the name screen opens, because InputNameActivity reads it on
     * submit. This method is also the fallback when phone entry or a non-Sina SetPhone step below
     * the threshold is cancelled.
     */
    private void startInputName() {
        if (CommonUtils.canSendSms(this)) {
            registerContainer.flowState = FLOW_LOGIN_ONLY;
        } else {
            registerContainer.flowState = FLOW_REGISTER_ONLY;
        }
        startActivityForResult(new Intent(this, InputNameActivity.class),
                InputNameActivity.REQUEST_CODE_BASE);
    }

    private void startLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class),
                LoginActivity.requestCode);
    }

    /**
     * AccountManager callback for the addAccount request made in replaceAccount. Once the future
     * is done, it reads the token again and starts a TokenLoginTask, or finishes when the new
     * account carries no token. A future that is not yet done is ignored.
     */
    @Override
    public void run(AccountManagerFuture<Bundle> result) {
        if (result.isDone()) {
            AccountManager accountManager = AccountManager.get(this);
            String token = getAuthToken(accountManager);
            if (!TextUtils.isEmpty(token)) {
                new TokenLoginTask(this, this, token).execute();
            } else {
                finish();
            }
        }
    }

    /**
     * Saves the account before closing. The login-done, password, welcome, success-screen and
     * Sina-skip branches all end here.
     */
    final void finishRegistration() {
        registerContainer.saveNewAccount(this);
        finish();
    }

    /**
     * STATE_SET_NAME_SMS is chosen only when the device is in the China region and can also send
     * SMS. Both outcomes are above STATE_THRESHOLD, so a later cancel from SetPhoneActivity
     * returns to login instead of name input.
     */
    final void startSetName() {
        Intent intent = new Intent(this, SetNameActivity.class);
        if (!CommonUtils.isChinaRegion(this) || !CommonUtils.canSendSms(this)) {
            registerContainer.flowState = STATE_SET_NAME;
        } else {
            registerContainer.flowState = STATE_SET_NAME_SMS;
            intent.putExtra("send_sms_needed", true);
        }
        startActivityForResult(intent, SetNameActivity.requestCode);
    }

    /**
     * Tries the stored token first. With no token it replaces the account, and the login continues
     * in run() once AccountManager reports back.
     */
    private void loginWithExistingAccount() {
        AccountManager accountManager = AccountManager.get(this);
        String token = getAuthToken(accountManager);
        if (!TextUtils.isEmpty(token)) {
            new TokenLoginTask(this, this, token).execute();
        } else {
            replaceAccount(accountManager);
        }
    }

    // The callback function from other activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each block handles one child's request code and returns, so at most one block runs. A
        // request code matching no block changes nothing.
        if (InputNameActivity.REQUEST_CODE_BASE == requestCode) {
            // Skipping the name goes to the password screen with SMS sending requested, and a set
            // name goes to phone entry. Any other result, such as back, closes the launcher.
            if (InputNameActivity.RESULT_NAME_SKIP == resultCode) {
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtra("send_sms_needed", true);
                startActivityForResult(intent, SetPasswordActivity.requestCode);
            } else if (InputNameActivity.RESULT_NAME_SET == resultCode) {
                startActivityForResult(new Intent(this, InputPhoneActivity.class),
                        InputPhoneActivity.REQUEST_CODE_BASE);
            } else {
                finish();
            }
            return;
        }

        if (LoginActivity.requestCode == requestCode) {
            // From LoginActivity, 2 marks STATE_LOGIN_DONE and saves, 4 marks STATE_LOGIN_EXIT and
            // closes without saving, 3 moves on to setting a name, and 5 restarts name input. Any
            // other code just finishes.
            if (2 == resultCode) {
                registerContainer.flowState = STATE_LOGIN_DONE;
                finishRegistration();
            } else if (4 == resultCode) {
                registerContainer.flowState = STATE_LOGIN_EXIT;
                finishSelf();
            } else if (3 == resultCode) {
                startSetName();
            } else if (5 == resultCode) {
                startInputName();
            } else {
                finish();
            }
            return;
        }

        // The result code from the success screen is not checked; returning from it always
        // completes the registration.
        if (RegisterSucceedActivity.requestCode == requestCode) {
            finishRegistration();
            return;
        }

        // From phone entry, RESULT_OK opens the password screen and RESULT_PHONE_SET (2) opens
        // code verification. Every other result, including RESULT_PHONE_SKIP (3), goes back to
        // name input.
        if (InputPhoneActivity.REQUEST_CODE_BASE == requestCode) {
            if (RESULT_OK == resultCode) {
                startActivityForResult(new Intent(this, SetPasswordActivity.class),
                        SetPasswordActivity.requestCode);
            } else if (InputPhoneActivity.RESULT_PHONE_SET == resultCode) {
                startActivityForResult(new Intent(this, VerificationCodeActivity.class),
                        VerificationCodeActivity.requestCode);
            } else {
                startInputName();
            }
            return;
        }

        if (VerificationCodeActivity.requestCode == requestCode) {
            // The next screen depends on which flow led here: Sina bind, name input (flowState at
            // or below the threshold), or set name (above it). For example, after startSetName
            // stores STATE_SET_NAME (260), an OK result opens the welcome screen instead of the
            // password screen.
            if (registerContainer.flowState == STATE_SINA_BIND) {
                if (RESULT_OK == resultCode) {
                    openRegisterSucceed(null);
                } else {
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    intent.putExtra("skippable", true);
                    startActivityForResult(intent, SetPhoneActivity.requestCode);
                }
            } else if (registerContainer.flowState <= STATE_THRESHOLD) {
                if (RESULT_OK == resultCode) {
                    startActivityForResult(new Intent(this, SetPasswordActivity.class),
                            SetPasswordActivity.requestCode);
                } else {
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    // The phone step cannot be skipped in the China region, but can be skipped
                    // elsewhere.
                    if (CommonUtils.isChinaRegion(this)) {
                        intent.putExtra("skippable", false);
                    } else {
                        intent.putExtra("skippable", true);
                    }
                    startActivityForResult(intent, SetPhoneActivity.requestCode);
                }
            } else {
                if (RESULT_OK == resultCode) {
                    startActivityForResult(new Intent(this, WelcomeToMiliaoActivity.class),
                            WelcomeToMiliaoActivity.appOption);
                } else {
                    startActivityForResult(new Intent(this, SetPhoneActivity.class),
                            SetPhoneActivity.requestCode);
                }
            }
            return;
        }

        // A successful password step saves and finishes. Any other result falls back to the login
        // screen.
        if (SetPasswordActivity.requestCode == requestCode) {
            if (RESULT_OK == resultCode) {
                finishRegistration();
            } else {
                startLogin();
            }
            return;
        }

        if (SetNameActivity.requestCode == requestCode) {
            // From SetNameActivity, 3 opens the welcome screen and 2 opens a non-skippable phone
            // step marked set_name. Anything else returns to login.
            if (3 == resultCode) {
                startActivityForResult(new Intent(
                                this, WelcomeToMiliaoActivity.class),
                        WelcomeToMiliaoActivity.appOption);
            } else if (2 == resultCode) {
                Intent intent = new Intent(this, SetPhoneActivity.class);
                intent.putExtra("set_name", true);
                intent.putExtra("skippable", false);
                startActivityForResult(intent, SetPhoneActivity.requestCode);
            } else {
                startLogin();
            }
            return;
        }

        if (SetPhoneActivity.requestCode == requestCode) {
            // Result 2 goes to verification, while 3 and RESULT_OK end with the success screen
            // (Sina) or the welcome screen. Any other result backs out, for example with flowState
            // FLOW_REGISTER_ONLY (2 < 255) it returns to name input, and with STATE_SET_NAME (260)
            // it returns to login.
            if (2 == resultCode) {
                startActivityForResult(new Intent(this, VerificationCodeActivity.class),
                        VerificationCodeActivity.requestCode);
            } else if ((3 == resultCode) ||
                    (RESULT_OK == resultCode)) {
                if (registerContainer.flowState == STATE_SINA_BIND) {
                    openRegisterSucceed(null);
                } else {
                    startActivityForResult(
                            new Intent(this, WelcomeToMiliaoActivity.class),
                            WelcomeToMiliaoActivity.appOption);
                }
            } else {
                if (registerContainer.flowState == STATE_SINA_BIND) {
                    // On a Sina bind that backs out, China-region devices retry Sina
                    // authentication, while other devices close the launcher.
                    if (CommonUtils.isChinaRegion(this)) {
                        startActivityForResult(new Intent(this, SinaAuthenticateActivity.class),
                                SinaAuthenticateActivity.requestCode);
                    } else {
                        finish();
                    }
                } else if (registerContainer.flowState < STATE_THRESHOLD) {
                    startInputName();
                } else {
                    startLogin();
                }
            }
            return;
        }

        // The welcome screen's result code is not checked; returning from it always completes the
        // registration.
        if (WelcomeToMiliaoActivity.appOption == requestCode) {
            finishRegistration();
            return;
        }

        if (SinaAuthenticateActivity.requestCode == requestCode) {
            // Result 2 records STATE_SINA_BIND so that later verification and SetPhone results
            // route to the success screen. Result 3 saves the account, 4 closes without saving,
            // and any other code just finishes.
            if (2 == resultCode) {
                registerContainer.flowState = STATE_SINA_BIND;
                if (CommonUtils.isChinaRegion(this) && CommonUtils.canSendSms(this)) {
                    openRegisterSucceedWithSms(getString(ResourceIds.register_succeed_sms_info), true);
                } else {
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    intent.putExtra("skippable", true);
                    startActivityForResult(intent, SetPhoneActivity.requestCode);
                }

            } else if (3 == resultCode) {
                registerContainer.flowState = STATE_SINA_SKIP;
                finishRegistration();
            } else if (4 == resultCode) {
                registerContainer.flowState = STATE_SINA_SKIP;
                finishSelf();
            } else {
                finish();
            }
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the launch intent has no logo extra.
        logoResId = intent.getIntExtra(EXTRA_LOGO_RES_ID, 0);
        appName = intent.getStringExtra(EXTRA_APP_NAME);
        privacyUrl = intent.getStringExtra(EXTRA_PRIVACY_URL);
        // The launcher closes before the container is touched or any screen opens.
        if (TextUtils.isEmpty(appName)) {
            // appName must not empty
            finish();
        } else {
            // A fresh launch always gets a new container. On re-creation the existing container is
            // kept if the static field still holds it; otherwise an empty one replaces it.
            if (savedInstanceState == null || registerContainer == null) {
                registerContainer = new RegisterContainer();
            }
            // On re-creation no first screen is started again; the flow continues through
            // onActivityResult.
            if (savedInstanceState != null) {
                return;
            }

            MyLog.info("start the CommonLoginLauncherActivity.");
            // Any login type other than 1, 2 or 3 trips the assertion and closes the launcher.
            int loginType = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, LOGIN_TYPE_REGISTER);
            if (loginType == LOGIN_TYPE_LOGIN) {
                startLogin();
            } else if (loginType == LOGIN_TYPE_REGISTER) {
                startInputName();
            } else if (loginType == LOGIN_TYPE_SINA) {
                startActivityForResult(
                        new Intent(this, SinaAuthenticateActivity.class),
                        SinaAuthenticateActivity.requestCode);
            } else {
                CommonUtils.assertTrue(false);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Container to store account data from multiple steps.
     *
     */
    public static class RegisterContainer {

        /**
         * Phone screens prefer this ISO code over the device's when choosing the country.
         */
        protected String isoCode;

        /**
         * InputNameActivity stores the typed name here, and InputPhoneActivity passes it to
         * PhoneBindTask.
         */
        protected String name;

        protected String email;

        protected String password;

        protected String phone;

        protected boolean smsSent = false;

        protected boolean passwordSet = false;

        /**
         * Drives the onActivityResult branches. It is 0 until some step sets it, which counts as
         * at or below STATE_THRESHOLD.
         */
        protected int flowState;

        protected XMAccount newAccount;

        protected long timestamp;

        protected RegisterContainer() {
        }

        /**
         * Logs the container, saves the newAccount held by the launcher's static container through
         * XMAccountManager, and then calls XiaoMiJID.reset().
         */
        public void saveNewAccount(Context context) {
            MyLog.debug(toString());
            XMAccountManager accountManager = new XMAccountManager(context);
            accountManager.saveAccount(CommonLoginLauncherActivity.registerContainer.newAccount);
            XiaoMiJID.reset();
        }

        /**
         * Records the account and its offset for saveNewAccount to persist when the flow
         * completes.
         */
        public void setNewAccount(XMAccount account, long offset) {
            this.newAccount = account;
            this.timestamp = offset;
        }

        public boolean isValid() {
            return true;
        }

        @Override
        public String toString() {
            // Produces the debug text logged by saveNewAccount. flowState is printed under the
            // label mPattrn.
            StringBuffer buffer = new StringBuffer();
            buffer.append(" mNewISO: ").append(isoCode);
            buffer.append(" mNewName: ").append(name);
            buffer.append(" mNewPhone: ").append(phone);
            buffer.append(" mNewEmail: ").append(email);
            // the password is masked so that it never reaches the log
            buffer.append(" mNewPassword: ").append(password == null ? null : "******");
            buffer.append(" mSmsSent: ").append(smsSent);
            buffer.append(" mPattrn: ").append(flowState);
            buffer.append(" mNewAccount: ").append(newAccount);
            return buffer.toString();
        }
    }
}
