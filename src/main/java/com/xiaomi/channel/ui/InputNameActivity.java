/*
 * Collects the user's name during registration. On submit, an empty name or one that fails
 * CommonUtils.checkName shows an error and records event 9004. A valid name records 9005. Register
 * pattern 1 goes on to account creation, and other patterns store the name in the shared container
 * and return RESULT_NAME_SAVED. Account creation first needs licenseAgreed. It then creates an
 * account directly or, when one already exists, asks for confirmation.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

public class InputNameActivity extends Activity implements View.OnClickListener{
    /**
     * Despite the name, the value is an id from CommonApplication.nextId().
     */
    public static final int MAX_NAME_LENGTH = CommonApplication.nextId();
    /*******
     * Return code for onActivityResult
     *******/
    public static final int RESULT_NAME_SAVED = 2;
    /**
     * Evaluates to 3.
     */
    public static final int RESULT_NAME_CANCELLED = RESULT_NAME_SAVED + 1;

    private EditText nameInput;

    Button submitButton;
    /**
     * Starts false; the checkbox listener set in onCreate is where it can change.
     */
    boolean licenseAgreed = false;

    private void onNameEntered(String name) {
        // In register pattern 1 the account is created here. Otherwise the name is only stored in the
        // shared container and this screen closes.
        if (ChannelLauncherActivity.registerContainer.pattern == 1) {
            checkAccountAndCreate(name);
        } else {
            // Reads the field again rather than using the name argument; both hold the same
            // submitted text.
            ChannelLauncherActivity.registerContainer.name =
                nameInput.getText().toString();
            setResult(RESULT_NAME_SAVED);
            finish();
        }
    }

    private void showBindPhoneDialog(String name) {
        new AlertDialog.Builder(this)
        .setTitle(R.string.bind_phone)
        .setMessage(R.string.send_sms_tips)
        .setPositiveButton(R.string.confirm, new NameConfirmClickListener(this, name))
        .setNegativeButton(R.string.cancel, new NameStatisticsClickListener(this)).create().show();
    }

    /**
     * Without license agreement a bind-phone dialog is shown. With no account on the device one is
     * created right away. An existing account triggers a warning that it will be cleared before
     * going on.
     */
    final void checkAccountAndCreate(String name) {
        if (!licenseAgreed) {
            showBindPhoneDialog(name);
        } else if (!XiaoMiAccount.hasAccount(this)) {
            createAccount(name);
        } else {
            DelayedNameRunnable accountFinish = new DelayedNameRunnable(this, name);
            NameStatisticRunnable accountCancel = new NameStatisticRunnable(this);

            CommonUtils.showConfirmDialog(getString(R.string.clean_account_warning), this, accountFinish, accountCancel);
        }
    }

    /**
     * The task is started before the cancel listener is attached, so cancelling the dialog can
     * reach the running task.
     */
    final void createAccount(String name) {
        ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getText(R.string.creating_account));
        progressDialog.setCancelable(true);

        AsyncTask<Void, Void, Void> nameTask = new CreateAccountTask(this, this, name,null, progressDialog)
                .execute(new Void[0]);

        progressDialog.setOnCancelListener(new NameTaskCancelListener(this, nameTask));
    }

    public void onClick(View v) {
        String name = this.nameInput.getText().toString();

        if (TextUtils.isEmpty(name)) {
            String error = getString(R.string.name_cannot_be_empty);
            MiliaoStatistic.recordEvent(this, 9004);
            this.nameInput.setError(error);
            this.nameInput.requestFocus();
        } else {
            int errorResId = CommonUtils.checkName(name);

            // Zero from checkName means the name passed all checks; any other value is the
            // string resource for the error.
            if (errorResId == 0) {
                MiliaoStatistic.recordEvent(this, 9005);
                onNameEntered(name);
            } else {
                MiliaoStatistic.recordEvent(this, 9004);
                this.nameInput.setError(getString(errorResId));
                this.nameInput.requestFocus();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        this.nameInput = (EditText) findViewById(R.id.my_name_input);
        // Fills the field with any name stored earlier in the shared container.
        this.nameInput.setText(ChannelLauncherActivity.registerContainer.name);

        submitButton = (Button) findViewById(R.id.set_my_name_button);
        submitButton.setOnClickListener(this);

        // setup the licence view
        TextView licenceLink = (TextView) findViewById(R.id.license_link);
        licenceLink.setMovementMethod(LinkMovementMethod.getInstance());
        CheckBox licenceCheckBox = (CheckBox) findViewById(R.id.agree_license);

        // The license checkbox drives submit enabling and agreement through this listener.
        licenceCheckBox.setOnCheckedChangeListener(new SubmitEnableListener(this));
    }


}
