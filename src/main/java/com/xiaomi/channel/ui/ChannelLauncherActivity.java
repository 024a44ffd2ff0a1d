/*
 * Runs app start-up behind a loading screen. It either handles a launcher shortcut, signs in a
 * user who has no account (with credentials from the intent, with a token from the system account
 * store, or by showing a login prompt after a delay), or sends a logged-in user to the screen the
 * incoming intent asks for. Registration and login run as a chain of sub-activities started for
 * result, and onActivityResult maps each request code and result code to the next screen. Wizard
 * progress lives in the static RegisterContainer, whose pattern field records which registration
 * path was taken and steers later branches.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.namecard.mycard.MyCardActivity;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.lbs.NearbyLoadingActivity;
import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppUtils;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.ReleaseChannelUtils;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;
import com.xiaomi.common.NetworkUtils;
import android.content.Context;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.sync.BuddySyncer;

/**
 * Entry activity: shows a loading screen, logs the user in or starts the
 * registration flow, and routes shortcut and external intents once logged in.
 */
public class ChannelLauncherActivity extends Activity implements AccountManagerCallback<Bundle> {

    /**
     * Delay in milliseconds before showLoginAfterDelay's runnable runs on the handler.
     */
    private static final int REQUEST_TIMEOUT_MS = 2000;

    /**
     * Shortcut action codes; the SHORTCUT_* constants below alias these same values so both names
     * reach the same case in handleShortcut.
     */
    public static final int ACTION_TOAST_DISABLED = 0x1;

    public static final int ACTION_OPEN_NEARBY = 0x2;

    public static final int ACTION_OPEN_REMIND = 0x3;

    /**
     * Divides pattern values into two groups. The codes 1–3 set by startInputName for fresh
     * registration are below it, and the STEP_* codes for the login and set-name paths are above
     * it. onActivityResult tests "> STEP_LIMIT" or "< STEP_LIMIT" to tell the paths apart.
     */
    public static final int STEP_LIMIT = 0xff;

    public static final int STEP_LOGIN_NEW = 0x101;

    public static final int STEP_LOGIN_RESET = 0x102;

    public static final int STEP_SET_NAME_SMS = 0X103;

    public static final int STEP_SET_NAME = 0X104;

    public static final int STEP_BIND_PHONE = 0X105;

    public static final int STEP_INTRODUCTION = 0X106;

    /**
     * Int extra naming a shortcut action; a missing extra reads as ACTION_NONE, which means a
     * normal launch.
     */
    public static final String EXTRA_FROM_SHORTCUT = "from_shortcut";

    public static final String EXTRA_FROM_SHORTCUT_APPID = "from_shortcut_appid";

    public static final String EXTRA_FROM_SHORTCUT_URL = "from_shortcut_url";

    public static final int ACTION_NONE = 0x0;

    public static final int SHORTCUT_DISABLED = ACTION_TOAST_DISABLED;

    public static final int SHORTCUT_NEARBY = ACTION_OPEN_NEARBY;

    public static final int SHORTCUT_REMIND = ACTION_OPEN_REMIND;

    public static final int SHORTCUT_OPEN_APP = 0X4;

    public static final int SHORTCUT_MY_CARD = 0X5;

    public static final int SHORTCUT_SHAKE_HANDS = 0X6;

    /**
     * True when the intent action is one of the three external compose, name card or invite
     * actions; routeByIntent then serves that action instead of the normal start-up.
     */
    private boolean composeFromIntent = false;

    /**
     * Created in onCreate before any login path runs; showLoginAfterDelay posts to it, so that
     * method must not be reached earlier.
     */
    private Handler handler;

    /**
     * Static so that wizard state outlives a recreated instance of this activity; onCreate keeps
     * an existing instance only when restoring from saved state.
     */
    protected static RegisterContainer registerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_screen);

        // A shortcut is handled only for an account with a non-empty token and security key;
        // otherwise the launch falls through to normal start-up, so a logged-out user reaches
        // login instead.
        int shortcutActions = getIntent().getIntExtra(EXTRA_FROM_SHORTCUT, ACTION_NONE);
        if (shortcutActions != ACTION_NONE && XiaoMiAccount.hasAccount(this)
                && !TextUtils.isEmpty(XiaoMiAccount.getInstance(this).getToken())
                && !TextUtils.isEmpty(XiaoMiAccount.getInstance(this).getSecurityKey())) {
            handleShortcut(shortcutActions, getIntent());
            // The launcher finishes straight away, so no loading screen stays behind the
            // shortcut's target.
            finish();
            return;
        }

        final Intent intent = getIntent();
        final String action = intent.getAction();

        // A fresh launch discards any leftover wizard state, while a restore keeps it so that
        // pending sub-activity results still see the old pattern.
        if (savedInstanceState == null || registerContainer == null) {
            registerContainer = new RegisterContainer();
        }

        if ("com.xiaomi.channel.COMPOSE_MESSAGE_XT".equals(action)
                || "com.xiaomi.channel.NAME_CARD_XT".equals(action)
                || "com.xiaomi.channel.SEND_INVITE_SMS_XT".equals(action)) {
            composeFromIntent = true;
        }
        // The release-specific logo is set only when the loading screen actually shows the logo,
        // that is, not for a compose intent with an existing account.
        if (!composeFromIntent || !XiaoMiAccount.hasAccount(this)) {
            ImageView img = (ImageView) findViewById(R.id.logo);
            if (ReleaseChannelUtils.isCtRelease()) {
                img.setImageResource(R.drawable.login_logo_ct);
            }
        }

        MyLog.info("start the ChannelLauncherActivity.");

        handler = new Handler();
        // On restore the sub-activities started earlier are still pending and report back through
        // onActivityResult; running the login steps again would start a second chain.
        if (savedInstanceState != null) {
            return;
        }

        if (!XiaoMiAccount.hasAccount(this)) {
            // A negative network type means no connection; only the dialog is shown and no login
            // is attempted.
            if (NetworkUtils.getNetworkType(this) < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog alert = builder.create();
                alert.setTitle(R.string.network_unavailable);
                alert.setMessage(getResources().getString(R.string.reconnection_notification));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button), new LauncherFinishOnClickListener(this));
                alert.setOnCancelListener(new LauncherFinishOnCancelListener(this));
                alert.show();
            } else {
                // Order of preference: explicit credentials in the extras, then a token from the
                // system account store on MIUI, then the delayed login prompt.
                if (hasLoginExtras(intent)) {
                    String miid = intent.getStringExtra("login_miid");
                    String password = intent.getStringExtra("login_password");
                    loginWithCredentials(miid, password);
                } else if (CommonUtils.isMiui()) {
                    autoLoginWithToken();
                } else {
                    showLoginAfterDelay();
                }
            }
        } else {
            routeByIntent();
        }
    }

    @Override
    protected void onDestroy() {
        // Reset happens only when finishing, not when the system destroys the activity for
        // recreation, so a recreated launcher can continue the wizard.
        if (registerContainer != null && isFinishing()) {
            registerContainer.reset();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyLog.info("save the channel launcher activity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input-name screen is started with MAX_NAME_LENGTH as its request code, so this
        // branch must use the same constant. Result 3 goes to password setup with SMS, result 2 to
        // phone entry, and anything else back to the welcome screen.
        if (InputNameActivity.MAX_NAME_LENGTH == requestCode) {
            if (3 == resultCode) {
                Intent setPasswordIntent = new Intent(this, SetPasswordActivity.class);
                setPasswordIntent.putExtra("send_sms_needed", true);
                startActivityForResult(setPasswordIntent, SetPasswordActivity.REQUEST_CODE);
            } else if (2 == resultCode) {
                startActivityForResult(new Intent(this, InputPhoneActivity.class), InputPhoneActivity.REQUEST_COUNTRY_CODE);
            } else {
                startWelcome();
            }

        } else if (LoginActivity.DEFAULT_FLAG == requestCode) {
            // Login results: 2 is a new account going to introduction, 4 a reset that reloads
            // register info, 3 goes to name setup, and 5 starts registration. Only 2 and 4 record
            // a STEP_* pattern here.
            if (2 == resultCode) {
                registerContainer.pattern = STEP_LOGIN_NEW;
                startIntroduction();
            }else if (4 == resultCode) {
                registerContainer.pattern = STEP_LOGIN_RESET;
                fetchRegisterInfo();
            } else if (3 == resultCode) {
                startSetName();
            } else if (5 == resultCode) {
                startInputName();
            } else {
                startWelcome();
            }

        } else if (RegisterSucceedActivity.DEFAULT_FLAG == requestCode) {
            startIntroduction();

        } else if (InputPhoneActivity.REQUEST_COUNTRY_CODE == requestCode) {
            // Phone entry: OK goes to password setup, 2 goes to code verification, and anything
            // else returns to name input.
            if (Activity.RESULT_OK == resultCode) {
                startActivityForResult(new Intent(this, SetPasswordActivity.class), SetPasswordActivity.REQUEST_CODE);
            } else if (2 == resultCode) {
                startActivityForResult(new Intent(this, VerificationCodeActivity.class), VerificationCodeActivity.REQUEST_CODE);
            } else {
                startInputName();
            }

        } else if (VerificationCodeActivity.REQUEST_CODE == requestCode) {
            // Three-way split on pattern: the phone-bind path, STEP_* paths above STEP_LIMIT, and
            // registration patterns 1–3. Example: startSetName with SMS sets 0x103, which is
            // greater than 0xff, so an OK result here opens WelcomeToMiliaoActivity.
            if (registerContainer.pattern == STEP_BIND_PHONE) {
                if (Activity.RESULT_OK == resultCode) {
                    showRegisterSucceed(getString(R.string.match_local_contacts));
                } else {
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    intent.putExtra("skippable", true);
                    startActivityForResult(intent, SetPhoneActivity.REQUEST_CODE);
                }
            } else if (registerContainer.pattern > STEP_LIMIT) {
                if (Activity.RESULT_OK == resultCode) {
                    startActivityForResult(new Intent(this, WelcomeToMiliaoActivity.class), WelcomeToMiliaoActivity.DEFAULT_FLAGS);
                } else {
                    startActivityForResult(new Intent(this, SetPhoneActivity.class), SetPhoneActivity.REQUEST_CODE);
                }
            } else {
                if (Activity.RESULT_OK == resultCode) {
                    // Pattern 3 is email registration (startInputName sets it when phone
                    // registration is unsupported), so success shows the email-activation text
                    // instead of asking for a password.
                    if (registerContainer.pattern == 3) {
                        showRegisterSucceed(String.format("%1$s\n\n%2$s", getString(R.string.activiate_email_sent), getString(R.string.match_local_contacts)));
                    } else {
                        startActivityForResult(new Intent(this, SetPasswordActivity.class), SetPasswordActivity.REQUEST_CODE);
                    }
                } else {
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    // Phone entry cannot be skipped when phone registration is supported, because
                    // then the phone is the registration identity.
                    if (CommonUtils.isPhoneRegisterSupported(this)) {
                        intent.putExtra("skippable", false);
                    } else {
                        intent.putExtra("skippable", true);
                    }
                    startActivityForResult(intent, SetPhoneActivity.REQUEST_CODE);
                }
            }
        } else if (WelcomeRegisterOrLoginActivity.MODE_DEFAULT == requestCode) {
            // Welcome-screen results: OK goes to login, 1 to registration, 2 to the MlSina
            // authentication screen, 3 means an account was obtained, 4 reloads register info, and
            // anything else finishes the launcher.
            if (Activity.RESULT_OK == resultCode) {
                startLogin();
            } else if (1 == resultCode) {
                startInputName();
            } else if (2 == resultCode) {
                startActivityForResult(new Intent(this, MlSinaAuthenticateActivity.class), MlSinaAuthenticateActivity.sCommonFlags);
            } else if (3 == resultCode) {
                // Reads registerContainer.account, so setAccount must have run before this result
                // arrives. An isNew value of 1 leads to the optional phone-bind step; any other
                // value goes to introduction.
                if (registerContainer.account.isNew == 1) {
                    registerContainer.pattern = STEP_BIND_PHONE;
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    intent.putExtra("skippable", true);
                    startActivityForResult(intent, SetPhoneActivity.REQUEST_CODE);
                } else {
                    registerContainer.pattern = STEP_INTRODUCTION;
                    startIntroduction();
                }
            } else if (4 == resultCode) {
                fetchRegisterInfo();
            } else {
                finish();
            }
        } else if (SetPasswordActivity.REQUEST_CODE == requestCode) {
            // A failed or cancelled password step returns to login rather than to registration.
            if (Activity.RESULT_OK == resultCode) {
                startIntroduction();
            } else {
                startLogin();
            }
        } else if (InputNameEmailActivity.REQUEST_CODE_BASE == requestCode) {
            // Email registration: result 2 goes to the optional phone step; anything else returns
            // to the welcome screen.
            if (2 == resultCode) {
                Intent intent = new Intent(this, SetPhoneActivity.class);
                intent.putExtra("skippable", true);
                startActivityForResult(intent, SetPhoneActivity.REQUEST_CODE);
            } else {
                startWelcome();
            }
        } else if (SetNameActivity.REQUEST_CODE == requestCode) {
            // Set-name results: 3 goes to the welcome page, 2 to a phone step that cannot be
            // skipped and is flagged set_name, and anything else back to login.
            if (3 == resultCode) {
                startActivityForResult(new Intent(this, WelcomeToMiliaoActivity.class), WelcomeToMiliaoActivity.DEFAULT_FLAGS);
            } else if (2 == resultCode) {
                Intent intent = new Intent(this, SetPhoneActivity.class);
                intent.putExtra("set_name", true);
                intent.putExtra("skippable", false);
                startActivityForResult(intent, SetPhoneActivity.REQUEST_CODE);
            } else {
                startLogin();
            }
        } else if (SetPhoneActivity.REQUEST_CODE == requestCode) {
            // Result 2 asks for a verification code. Results 3 and OK both end the phone step,
            // with the message chosen by pattern. Any other result backs out to the step that
            // matches the path taken.
            if (2 == resultCode) {
                startActivityForResult(new Intent(this, VerificationCodeActivity.class), VerificationCodeActivity.REQUEST_CODE);
            } else if (3 == resultCode || Activity.RESULT_OK == resultCode) {
                if (registerContainer.pattern == 3) {
                    showRegisterSucceed(String.format("%1$s\n\n%2$s", getString(R.string.activiate_email_sent), getString(R.string.match_local_contacts)));
                } else if (registerContainer.pattern == STEP_BIND_PHONE) {
                    showRegisterSucceed(getString(R.string.match_local_contacts));
                } else {
                    startActivityForResult(new Intent(this, WelcomeToMiliaoActivity.class), WelcomeToMiliaoActivity.DEFAULT_FLAGS);
                }
            } else {
                if (registerContainer.pattern == STEP_BIND_PHONE) {
                    if (CommonUtils.isPhoneRegisterSupported(this)) {
                        startActivityForResult(new Intent(this, MlSinaAuthenticateActivity.class), MlSinaAuthenticateActivity.sCommonFlags);
                    } else {
                        startWelcome();
                    }
                } else if (registerContainer.pattern < STEP_LIMIT) {
                    startInputName();
                } else {
                    startLogin();
                }
            }
        } else if (WelcomeToMiliaoActivity.DEFAULT_FLAGS == requestCode) {
            startIntroduction();
        } else if (MlSinaAuthenticateActivity.sCommonFlags == requestCode) {
            // MlSina authentication results: 2 starts phone binding, either through the SMS
            // success screen or through a skippable phone step; 3 and 4 mark introduction;
            // anything else returns to the welcome screen.
            if (2 == resultCode) {
                registerContainer.pattern = STEP_BIND_PHONE;
                if (CommonUtils.isPhoneRegisterSupported(this) && CommonUtils.canSendSms(this)) {
                    showRegisterSucceedWithSms(String.format("%1$s\n\n%2$s", getString(R.string.bind_phone_tips), getString(R.string.match_local_contacts)), true);
                } else {
                    Intent intent = new Intent(this, SetPhoneActivity.class);
                    intent.putExtra("skippable", true);
                    startActivityForResult(intent, SetPhoneActivity.REQUEST_CODE);
                }
            } else if (3 == resultCode) {
                registerContainer.pattern = STEP_INTRODUCTION;
                startIntroduction();
            } else if (4 == resultCode) {
                registerContainer.pattern = STEP_INTRODUCTION;
                fetchRegisterInfo();
            } else {
                startWelcome();
            }
        } else if (IntroductionActivity.REQUEST_CODE_BASE == requestCode) {
            // After introduction, a launch that named a target_component is forwarded with all of
            // its original extras to that class in the application's package; otherwise register
            // info is loaded.
            final Intent intent = getIntent();
            if (intent.hasExtra("target_component")) {
                finish();
                final ComponentName component = new ComponentName(
                            "com.xiaomi.channel_mface", intent.getStringExtra("target_component"));
                final Intent launchIntent = new Intent();
                launchIntent.setComponent(component);
                launchIntent.putExtras(intent.getExtras());
                startActivity(launchIntent);
            } else {
                fetchRegisterInfo();
            }
        }
    }

    /**
     * Callback for the addAccount request made by addMiuiAccount. Once it is done, the token is
     * read again from the account store; with no token the launcher finishes.
     */
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        if (future.isDone()) {
            AccountManager am = AccountManager.get(this);
            String token = getMiuiToken(am);
            if(!TextUtils.isEmpty(token)){
                new TokenLoginTask(this, this, token).execute();
            } else {
                finish();
            }
        }
    }

    /**
     * Removes the first existing account of this type before adding a new one. Passing this as the
     * activity lets the account manager start its own sign-in UI, and passing this as the callback
     * brings the result to run.
     */
    void addMiuiAccount(AccountManager am) {
        Account[] accounts = am.getAccountsByType("com.miui.auth");
        if (accounts.length > 0)
            am.removeAccount(accounts[0], null, null);
        am.addAccount("com.miui.auth", null, null, null, this, this, null);
    }

    /**
     * Token from the user data of the first account of the type; null when there is no such
     * account.
     */
    private String getMiuiToken(AccountManager am) {
        String token = null;
        Account[] accounts = am.getAccountsByType("com.miui.auth");
        if (accounts.length > 0) {
            token = am.getUserData(accounts[0], "token");
        }
        return token;
    }

    private void showRegisterSucceed(String info) {
        Intent intent = new Intent(this, RegisterSucceedActivity.class);
        intent.putExtra("register_succeed_info", info);
        startActivityForResult(intent, RegisterSucceedActivity.DEFAULT_FLAG);
    }

    /**
     * Same as showRegisterSucceed, but also tells the success screen whether to send an SMS.
     */
    private void showRegisterSucceedWithSms(String info, boolean sendSms) {
        Intent intent = new Intent(this, RegisterSucceedActivity.class);
        intent.putExtra("register_succeed_info", info);
        intent.putExtra("send_sms", sendSms);
        startActivityForResult(intent, RegisterSucceedActivity.DEFAULT_FLAG);
    }

    /**
     * Starts BuddyCacheLoadTask asynchronously; every completed login or registration path ends
     * here.
     */
    final void fetchRegisterInfo() {
        new BuddyCacheLoadTask(this).execute();
    }

    /**
     * Sets pattern to 1 for phone registration with SMS, 2 for phone registration without SMS, or
     * 3 for email registration; all three stay below STEP_LIMIT.
     */
    private void startInputName() {
        if (CommonUtils.isPhoneRegisterSupported(this)) {
            if (CommonUtils.canSendSms(this)) {
                registerContainer.pattern = 1;
            } else {
                registerContainer.pattern = 2;
            }
            startActivityForResult(new Intent(this, InputNameActivity.class), InputNameActivity.MAX_NAME_LENGTH);
        } else {
            registerContainer.pattern = 3;
            startActivityForResult(new Intent(this, InputNameEmailActivity.class), InputNameEmailActivity.REQUEST_CODE_BASE);
        }
    }

    final void startWelcome() {
        startActivityForResult(new Intent(this, WelcomeRegisterOrLoginActivity.class), WelcomeRegisterOrLoginActivity.MODE_DEFAULT);
    }

    final void startLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.DEFAULT_FLAG);
    }

    final void startIntroduction() {
        startActivityForResult(new Intent(this, IntroductionActivity.class), IntroductionActivity.REQUEST_CODE_BASE);
    }

    /**
     * Both patterns set here are above STEP_LIMIT, which later sends the verification and
     * phone-step results down the login-side branches.
     */
    final void startSetName() {
        Intent intent = new Intent(this, SetNameActivity.class);
        if (CommonUtils.isPhoneRegisterSupported(this) && CommonUtils.canSendSms(this)) {
            registerContainer.pattern = STEP_SET_NAME_SMS;
            intent.putExtra("send_sms_needed", true);
        } else {
            registerContainer.pattern = STEP_SET_NAME;
        }
        startActivityForResult(intent, SetNameActivity.REQUEST_CODE);
    }

    private synchronized void routeByIntent() {
        // Serves an external action only for a logged-in account; otherwise the normal routing
        // below runs.
        if (composeFromIntent && XiaoMiAccount.hasAccount(this) && XiaoMiAccount.isLoggedIn(this)) {
            // Finishing first keeps the launcher off the back stack under the screen it opens.
            finish();
            MLPreferenceUtils.setJustRegistered(this, false);
            final Intent intent = getIntent();
            if ("com.xiaomi.channel.COMPOSE_MESSAGE_XT".equals(intent.getAction())) {
                final String account = intent.getStringExtra("account");
                // Chat opens only when the account has a buddy row (id > 0); otherwise a dialog
                // shows the part of the account before '@'.
                if (WifiMessage$Buddy.getIdByAccountName(account, this) > 0) {
                    startActivity(ComposeMessageActivity.createIntent(this, account));
                } else {
                    (new AlertDialog.Builder(this))
                            .setMessage(getString(R.string.contact_not_fri_cant_chat,
                                    account.subSequence(0, account.indexOf('@')))).setPositiveButton(getString(R.string.ok_button),
                                    null).create().show();
                }
            } else if ("com.xiaomi.channel.SEND_INVITE_SMS_XT".equals(intent.getAction())) {
                // Fills the invite text with nickname, account name and invite URL, in that order,
                // and sends it to the given numbers; an empty number list sends nothing.
                if (!TextUtils.isEmpty(intent.getStringExtra("phone_numbers"))) {
                    String accountUserName = XiaoMiAccount.getInstance(this).getAccountName();
                    String nickname = XiaoMiAccount.getInstance(this).getNickname();
                    String content = String.format(
                            getResources().getString(R.string.invite_other_message),
                            nickname, accountUserName, MLCommonUtils.getInviteUrl());
                    SmsUtils.sendSms(this, intent.getStringExtra("phone_numbers"), content);
                }
            } else {
                // the name card intent carries the account to show
                final String account = intent.getStringExtra("account");
                Intent nameCardIntent = new Intent(this, NameCardActivity.class);
                nameCardIntent.putExtra("account", account);
                startActivity(nameCardIntent);
            }
        } else {
            // Falls back to the login prompt only when both the token and the security key are
            // empty; either one is enough to continue.
            if (TextUtils.isEmpty(XiaoMiAccount.getInstance(this).getToken())
                    && TextUtils.isEmpty(XiaoMiAccount.getInstance(this).getSecurityKey())) {
                showLoginAfterDelay();
                return;
            }
            Intent intent = getIntent();
            if (intent.hasExtra("target_component")) {
                finish();
                final ComponentName component = new ComponentName(
                        "com.xiaomi.channel_mface", intent.getStringExtra("target_component"));
                final Intent launchIntent = new Intent();
                launchIntent.setComponent(component);
                launchIntent.putExtras(intent.getExtras());
                startActivity(launchIntent);
            } else if (intent.hasExtra("account_name")) {
                finish();
                Intent it = new Intent(this, XMTabActivity.class);
                Bundle b = new Bundle();
                b.putString("account_name", intent.getStringExtra("account_name"));
                it.putExtra("forward_bundle", b);
                startActivity(it);
            } else {
                // Plain launch: LauncherRunnable runs after 100 ms on a new handler for the main
                // thread.
                new Handler().postDelayed(new LauncherRunnable(this), 100);
            }
        }
    }

    /**
     * True only when both the login id and the password extras are non-empty.
     */
    private boolean hasLoginExtras(Intent intent) {
        String miid = intent.getStringExtra("login_miid");
        String password = intent.getStringExtra("login_password");
        if (!TextUtils.isEmpty(miid) && !TextUtils.isEmpty(password)) {
            return true;
        }
        return false;
    }

    private void loginWithCredentials(String miid, String password) {
        new PasswordLoginTask(this, this, miid, password).execute();
    }

    /**
     * Uses a stored token at once; without one it adds an account, and the flow resumes in run
     * when that request finishes.
     */
    private void autoLoginWithToken() {
        AccountManager am = AccountManager.get(this);
        String token = getMiuiToken(am);
        if (!TextUtils.isEmpty(token)) {
            new TokenLoginTask(this, this, token).execute();
        } else {
            addMiuiAccount(am);
        }
    }

    /**
     * Each call posts another runnable; nothing cancels an earlier one.
     */
    private void showLoginAfterDelay() {
        DialogShowRunnable runnable = new DialogShowRunnable(this);
        handler.postDelayed(runnable, REQUEST_TIMEOUT_MS);
    }

    /**
     * Unknown action codes fall to default and do nothing; the caller finishes the activity either
     * way.
     */
    private void handleShortcut(final int action, Intent intent) {
        switch (action) {
        case SHORTCUT_OPEN_APP:
            String appId = intent.getStringExtra(EXTRA_FROM_SHORTCUT_APPID);
            if (TextUtils.isEmpty(appId)) {
                break;
            }
            // An empty package type opens the app directly. "incr" opens the local copy if it is
            // downloaded and otherwise shows a toast. Any other type does nothing.
            final OpenAppInfo openAppInfo = WifiMessage.OpenAppList.getOpenAppInfo(this, appId);
            if (TextUtils.isEmpty(openAppInfo.packageType)) {
                OpenAppUtils.openApp(this, "", "", "m", appId);
            } else if ("incr".equals(openAppInfo.packageType)) {
                if (OpenAppUtils.isAppDownloaded(this, openAppInfo)) {
                    OpenAppUtils.openLocalApp(this, "", "", "m", appId, null);
                } else {
                    Toast.makeText(this, R.string.app_deleted, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case SHORTCUT_NEARBY:
            NearbyLoadingActivity.start(this);
            break;
        case SHORTCUT_REMIND:
            startActivity(new Intent(this, RemindActivity.class));
            break;
        case SHORTCUT_DISABLED:
            Toast.makeText(this, R.string.disabled_shortcut, Toast.LENGTH_SHORT).show();
            break;
        case SHORTCUT_MY_CARD:
            startActivity(new Intent(this, MyCardActivity.class));
            break;
        case SHORTCUT_SHAKE_HANDS:
            startActivity(new Intent(this, ShakeHandsActivity.class));
            break;
        default:
            break;
        }
    }

    /**
     * Holds the data gathered across the registration sub-activities; the launcher keeps the one
     * shared instance in its static field.
     */
    public static class RegisterContainer {
        protected String countryIso;
        protected String name;
        protected String phone;
        protected String email;
        protected String password;
        protected boolean smsSent = false;
        protected boolean matchContacts = false;
        protected AccountInfo account;
        protected long appId;
        /**
         * register method used;
         */
        protected int pattern;

        protected RegisterContainer() {
        }

        public void reset() {
            countryIso = null;
            name = null;
            phone = null;
            email = null;
            smsSent = false;
            matchContacts  = false;
            appId = 0;
            pattern = 0;
            account = null;
        }

        /**
         * Reads the static ChannelLauncherActivity.registerContainer, not this, and needs its
         * account to be set because account.uuid is read. It stores country, contact matching,
         * account info and the server offset from appId, then inserts and syncs the user's own
         * buddy entry and marks the account as just registered.
         */
        public void saveToPreferences(Context context) {
            MyLog.debug(toString());
            MLPreferenceUtils.putString2(context, "country", ChannelLauncherActivity.registerContainer.countryIso);
            MLPreferenceUtils.putBoolean2(context, "pref_match_contacts", ChannelLauncherActivity.registerContainer.matchContacts);
            // set the account info
            AccountStorage storage = new AccountStorage(context);
            AccountInfo account = ChannelLauncherActivity.registerContainer.account;
            storage.saveAccountInfo(account);
            ChannelApplication.setServerOffset(context, ChannelLauncherActivity.registerContainer.appId);
            // Buddy row for the user's own account, keyed by the full JID built from its uuid and
            // showing its nickname.
            BuddyEntry entry = new BuddyEntry(-1, null, null, null, 4,
                    JIDUtils.toFullJid(account.uuid), account.nickname, "", null,
                    "", "", "", 0, 0, "", "", "", "", "", "");
            WifiMessage$Buddy.insertEntry(entry, context, false);
            BuddySyncer.fetchBuddyDetail(context, entry, 0, true);
            MLPreferenceUtils.setJustRegistered(context, true);
        }

        public void setAccount(AccountInfo account, long appiId) {
            this.account = account;
            this.appId = appiId;
        }

        public boolean isComplete() {
            return true;
        }

        /**
         * The password is printed only as a mask, or as null when unset, because this string is
         * sent to the debug log.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(" mNewISO: ").append(countryIso).append(" mNewName: ").append(name)
            .append(" mNewPhone: ").append(phone)
            .append(" mNewEmail: ").append(email)
            .append(" mNewPassword: ").append(password == null ? null : "******")
            .append(" mSmsSent: ").append(smsSent)
            .append(" mMatchingContacts: ").append(matchContacts)
            .append(" mPattrn: ").append(pattern)
            .append(" mNewAccount: ").append(account);
            return sb.toString();
        }
    }
}
