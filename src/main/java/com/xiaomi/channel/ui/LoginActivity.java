/*
 * Sign-in screen that collects an account and password and hands them to LoginTask. In onCreate
 * the account field is pre-filled with the signed-in user's name, and if no one is signed in
 * LoginHintsTask starts instead. The buttons and the show-password toggle each get a listener
 * object that holds this activity. A receiver for the two upgrade broadcast actions is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel_mface.R;

public class LoginActivity  extends Activity {

    public static final int REQUEST_CODE_B = 2;
    public static final int REQUEST_CODE_C = 3;
    public static final int REQUEST_CODE_D = 4;
    public static final int REQUEST_CODE_E = 5;
    
    /**
     * Taken from CommonApplication.nextId() when the class is first initialised, so its value
     * depends on how many ids were handed out before.
     */
    public static final int DEFAULT_FLAG = CommonApplication.nextId();

    AutoCompleteTextView accountInput;

    EditText passwordInput;

    ArrayAdapter<String> accountAdapter;

    AccountStorage accountSession;

    boolean showPassword = true;

    private Button loginButton;

    private TextView forgotPasswordLink;

    private BroadcastReceiver upgradeReceiver;
    
    private void runStartupTask() {
        new LoginHintsTask(this).execute(new Void[0]);
    }

    /**
     * Static so other screens can show the dialog; the activity is passed both as the dialog's
     * context and as its third argument.
     */
    public static void showTipDialog(Activity activity) {
        FindPasswordDialog dialog = new FindPasswordDialog(activity, R.style.Theme_TipPopupDialog, activity);
        dialog.show();
    }

    /**
     * Starts the sign-in on a background task and returns at once.
     */
    final void login(String account, String password) {
        new LoginTask(this, account, password).execute(new Void[0]);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.login);

        accountInput = (AutoCompleteTextView) findViewById(R.id.my_account);
        passwordInput = (EditText) findViewById(R.id.my_password);

        // Left empty when no one is signed in, so the dropdown offers no suggestions.
        String[] accounts = new String[] {};
        if (XiaoMiAccount.isLoggedIn(this)) {
            accounts = new String[] {
                XiaoMiAccount.getInstance(this).getUsername()
            };
        } else {
            runStartupTask();
        }

        // With an account pre-filled, focus moves straight to the password field.
        if (accounts.length > 0) {
            accountInput.setText(accounts[0]);
            passwordInput.requestFocus();
        }
        accountAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, accounts);
        accountInput.setAdapter(accountAdapter);

        this.loginButton = (Button) findViewById(R.id.login);
        this.loginButton.setOnClickListener(new LoginClickListener(this));
        this.forgotPasswordLink = (TextView)findViewById(R.id.forgot_password);
        this.forgotPasswordLink.setOnClickListener(new LoginPopupClickListener(this));
        findViewById(R.id.register).setOnClickListener(new LoginCancelClickListener(this));
        findViewById(R.id.titlebar_left_btn).setOnClickListener(new LoginBackClickListener(this));
        
        TextView showPWDCheckbox = (TextView) this.findViewById(R.id.show_pwd_cb);
        showPWDCheckbox.setOnClickListener(new LoginPasswordVisibilityToggleListener(this, showPWDCheckbox));

        this.accountSession = new AccountStorage(this);

        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.channel.FORCE_UPGRADE");
        filter.addAction("com.xiaomi.channel.UPGRADE");
        this.upgradeReceiver = new UpgradeReceiver(this);
        // Registered on every onCreate; onDestroy unregisters it, and the null check there covers
        // an onCreate that never reached this line.
        this.registerReceiver(this.upgradeReceiver, filter);
    }
    
    @Override 
    protected void onDestroy() {
        if(this.upgradeReceiver != null) {
            this.unregisterReceiver(this.upgradeReceiver);
        }
        
        super.onDestroy();
    }
}
