/*
 * Sets a password for the account just registered, read from the shared registerContainer. On
 * creation it may send a reset SMS for the new uuid and record this in registerContainer.smsSent,
 * which SetNameActivity checks before saving a name. The submit listener calls submitPassword,
 * which validates with CommonUtils.checkPassword. A SetPasswordTask starts only when that check
 * passes, and back presses are ignored.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAuthUtil;
import com.xiaomi.channel.common.utils.CommonUtils;

public class SetPasswordActivity extends Activity {

    public static final String EXTRA_SEND_SMS_NEEDED = "send_sms_needed";
    public static final int requestCode = CommonApplication.nextId();

    EditText passwordInput;
    private Button submitButton;
    XMAccount account;

    /**
     * verify password and submit password after register
     */
    final void submitPassword() {
        String password = passwordInput.getText().toString();
        int stringId = CommonUtils.checkPassword(password);
        // A positive result is shown as the field error and focus returns to the field; any other
        // value starts the task with the typed password.
        if (stringId > 0) {
            passwordInput.setError(getString(stringId));
            passwordInput.requestFocus();
        } else {
            SetPasswordTask task = new SetPasswordTask(this, password);
            task.execute();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.set_password_activity);
        account = CommonLoginLauncherActivity.registerContainer.newAccount;
        TextView accountView = (TextView)findViewById(IdRes.account_text);
        accountView.setText(account.uuid);

        passwordInput = (EditText) findViewById(IdRes.set_password_input);

        Intent intent = getIntent();
        boolean smsNeeded = intent.getBooleanExtra(EXTRA_SEND_SMS_NEEDED, false);
        // smsSent is set right after the send call, so it records that a send was started here,
        // not that the SMS arrived.
        if (smsNeeded) {
            XMAuthUtil.sendResetSms(this, account.uuid);
            CommonLoginLauncherActivity.registerContainer.smsSent = true;
        }

        CheckBox showPwdView = (CheckBox) findViewById(IdRes.show_set_password);
        showPwdView.setOnCheckedChangeListener(new SetPasswordVisibilityListener(this));

        submitButton = (Button) findViewById(IdRes.submit_button);
        submitButton.setOnClickListener(new SetPasswordClickListener(this));
    }

    /**
     * Empty, so the back key does nothing on this screen before a password is submitted.
     */
    @Override
    public void onBackPressed() {
    }
}
