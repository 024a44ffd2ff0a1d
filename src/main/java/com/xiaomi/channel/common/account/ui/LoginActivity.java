/*
 * Login screen. On creation it fills the account field with the logged-in user's name, or starts a
 * DeviceAccountsTask to look up accounts on the device instead. It then wires the login, register,
 * cancel and show-password controls to listener objects that are given this activity. Those
 * listeners call back into loginAccount, which hands the account and password to a LoginTask.
 * accountInput, passwordInput, accountManager and accountAdapter are package-visible so that such
 * helpers can read them. onDestroy unregisters the receiver field only when it has been set.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ThemeStyles;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;

public class LoginActivity extends Activity {

    public static final int REQUEST_CODE_VERIFY = 5;
    public static final int REQUEST_CODE_SET_PASSWORD = 4;
    public static final int REQUEST_CODE_SET_NAME = 3;
    public static final int REQUEST_CODE_REGISTER = 2;
    public static final String EXTRA_DESC = "desc";
    /**
     * Assigned once, at class initialisation, from CommonApplication.nextId(), like the
     * requestCode fields of the other activities here, rather than being a literal like the
     * REQUEST_CODE_ constants above.
     */
    public static final int requestCode = CommonApplication.nextId();

    /**
     * Static so that any activity can open the find-password dialog; the activity is passed both
     * as the dialog's context and as a separate constructor argument.
     */
    public static void showWarningDialog(Activity activity) {
        FindPwdDialog dialog = new FindPwdDialog(activity, ThemeStyles.dialog_theme, activity);
        dialog.show();
    }

    private BroadcastReceiver receiver;
    private Button loginButton;
    private TextView registerLink;

    AutoCompleteTextView accountInput;
    EditText passwordInput;
    XMAccountManager accountManager;
    ArrayAdapter<String> accountAdapter;

    /**
     * Creates and starts a fresh LoginTask on each call; the credentials are passed on exactly as
     * given, with no checks at this level.
     */
    final void loginAccount(String account, String password) {
        LoginTask task = new LoginTask(this, account, password);
        task.execute();
    }

    private void loadAccounts() {
        DeviceAccountsTask task = new DeviceAccountsTask(this);
        task.execute();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(LayoutIds.login_activity);
        accountInput = (AutoCompleteTextView) findViewById(IdRes.account_input);
        passwordInput = (EditText) findViewById(IdRes.password_input);

        // Starts empty, so when accounts are loaded asynchronously the adapter is built with no
        // entries and the account field stays blank.
        String[] accounts = new String[] {};
        // use the logged-in account if there is one, otherwise load
        // accounts from the device

        if (XiaoMiJID.isLoggedIn(this)) {
            accounts = new String[] { XiaoMiJID.getInstance(this).getUsername() };
        } else {
            loadAccounts();
        }
        // Only the logged-in branch reaches here with an entry. For example, a logged-in user
        // "alice" sees "alice" already typed and the cursor placed in the password box.
        if (accounts.length > 0) {
            accountInput.setText(accounts[0]);
            passwordInput.requestFocus();
        }

        accountAdapter = new ArrayAdapter<String>(this, LayoutIds.account_dropdown_item, accounts);
        accountInput.setAdapter(accountAdapter);

        loginButton = (Button) findViewById(IdRes.login_button);
        loginButton.setOnClickListener(new LoginClickListener(this));

        registerLink = (TextView) findViewById(IdRes.register_link);
        registerLink.setOnClickListener(new LoginButtonListener(this));

        View cancelLogin = findViewById(IdRes.cancel_login);
        cancelLogin.setOnClickListener(new LoginCancelListener(this));

        CheckBox showPwdView = (CheckBox) findViewById(IdRes.show_password);
        showPwdView.setOnCheckedChangeListener(new LoginPasswordVisibilityListener(this));

        accountManager = new XMAccountManager(this);
    }

    @Override
    protected void onDestroy() {
        // receiver is null unless something assigned it, so this check keeps unregisterReceiver
        // from being called with nothing registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
