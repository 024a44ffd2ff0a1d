/*
 * Registration step where the user picks a password for the account held in registerContainer.
 * checkContactLicence runs first. If the contact-licence box is unchecked, it asks about it in a
 * dialog. Otherwise it records statistic 9011 and calls submitPassword. submitPassword validates
 * the password, stores the checkbox state in registerContainer.matchContacts and starts
 * SetPasswordTask. The back key is ignored, and onCreate can send the register SMS as soon as the
 * screen opens.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.tongUi.service.PhoneRegisterHelper;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

public class SetPasswordActivity extends Activity {

    public static final String EXTRA_SEND_SMS_NEEDED = "send_sms_needed";
    public static final int REQUEST_CODE = CommonApplication.nextId(); 
    private Button confirmButton;
    EditText passwordInput;
    AccountInfo accountInfo;
    boolean passwordVisible = true;

    /**
     * Looks up the checkbox on each call, so it always reads its current state.
     */
    final void checkContactLicence() {
        CheckBox contactCb = (CheckBox) findViewById(R.id.agree_contact_licence);
        if (!contactCb.isChecked()) {
            AlertDialog.Builder select = new AlertDialog.Builder(this);
            // The confirm listener is given the checkbox, while the decline listener gets only the
            // activity.
            select.setPositiveButton(getString(R.string.need_btn), 
                    new SetPasswordConfirmListener(this, contactCb))
                    .setNegativeButton(getString(R.string.need_not_btn), 
                            new SetPasswordDialogListener(this));
            select.setTitle(getString(R.string.miliao));
            select.setMessage(getString(R.string.contact_or_not));
            select.show();
        } else {
            MiliaoStatistic.recordTask(9011, SetPasswordActivity.this);
            submitPassword();
        }
    }

    final void submitPassword() {
        String password = passwordInput.getText().toString();
        int errorId = CommonUtils.checkPassword(password);
        // checkPassword gives a positive string resource id for a rejected password; any value of
        // zero or less lets submission go on.
        if (errorId > 0) {
            passwordInput.setError(getString(errorId));
            passwordInput.requestFocus();
            // Statistic 9010 is recorded each time a password is rejected.
            MiliaoStatistic.recordTask(9010, SetPasswordActivity.this);
            return;
        }
        CheckBox authorize = (CheckBox) findViewById(R.id.agree_contact_licence);
        // remember whether the contact licence was accepted
        ChannelLauncherActivity.registerContainer.matchContacts = authorize.isChecked();
        SetPasswordTask task = new SetPasswordTask(this, password);
        task.execute(new Void[0]);
    }

    /**
     * Consumes back presses, so this step cannot be left with the back key.
     */
    @Override
    public void onBackPressed() {
        // do nothing during registration.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ml_set_password);
        accountInfo = ChannelLauncherActivity.registerContainer.account;
        TextView miidText = (TextView) findViewById(R.id.your_miid);
        // Shows the account uuid from registerContainer, so registerContainer.account must be set
        // before this activity starts.
        miidText.setText(accountInfo.uuid);
        passwordInput = (EditText) findViewById(R.id.password);
        TextView showPwd = (TextView) findViewById(R.id.show_pwd_cb);
        // The toggle listener receives the show-password view itself along with the activity.
        showPwd.setOnClickListener(new PasswordToggleListener(this, showPwd));
        // Only when the caller asks does this send the register SMS right away. It then sets
        // smsSent, which stops SetNameActivity from asking to bind the phone again.
        if (getIntent().getBooleanExtra(EXTRA_SEND_SMS_NEEDED, false)) {
            PhoneRegisterHelper.sendRegisterSms(this, accountInfo.uuid);
            ChannelLauncherActivity.registerContainer.smsSent = true;
        }
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new SetPasswordSaveClickListener(this));
        
    }
    
}
