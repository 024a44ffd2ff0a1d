/*
 * Collects a display name, email and password for registration and checks them in a fixed order.
 * When no account exists on the device, it then creates one behind a cancelable progress dialog;
 * otherwise it asks the user to confirm first. The three fields are filled from, and written back
 * to, the shared registerContainer on ChannelLauncherActivity, so the values are still there when
 * the user leaves this screen and comes back. The static updateAccount encodes a new password and
 * changes it on the server. Unless the server returns 1, it also updates the local account and
 * sends an email ticket.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

public class InputNameEmailActivity extends Activity implements View.OnClickListener {
	public static final int REQUEST_CODE_BASE = CommonApplication.nextId();
	public static final int DEFAULT_REQUEST_CODE = 2;

	private EditText nameInput;
	EditText emailInput;
	EditText passwordInput;
	boolean licenseAgreed = true;
	public Button nameButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.international_register);
		nameInput = (EditText) findViewById(R.id.my_name_input);
		emailInput = (EditText) findViewById(R.id.my_email_input);
		passwordInput = (EditText) findViewById(R.id.my_password);

		// Restores whatever onClick last saved, so the fields are not blank after navigating back
		// to this screen.
		nameInput.setText(ChannelLauncherActivity.registerContainer.name);
		emailInput.setText(ChannelLauncherActivity.registerContainer.email);
		passwordInput.setText(ChannelLauncherActivity.registerContainer.password);

		nameButton = (Button) findViewById(R.id.set_my_name_button);
		nameButton.setOnClickListener(InputNameEmailActivity.this);

		TextView view = (TextView) this.findViewById(R.id.license_link);
		view.setMovementMethod(LinkMovementMethod.getInstance());

		CheckBox licenseAgree = (CheckBox) this.findViewById(R.id.agree_license);
		licenseAgree.setOnCheckedChangeListener(new EmailSubmitEnableListener(this));

		TextView showPassword = (TextView) this.findViewById(R.id.show_pwd_cb);
		showPassword.setOnClickListener(new EmailPasswordVisibilityListener(this, showPassword));

		new AccountNameLoadTask(this).execute();
	}

	final void createAccount(String name, String email, String pass) {
		ProgressDialog dialog = ProgressDialog.show(this, null, getResources()
		        .getText(R.string.creating_account));
		dialog.setCancelable(true);
		CreateEmailAccountTask task = new CreateEmailAccountTask(this, this, name, email, pass,
		        email, dialog);
		task.execute();
		// The listener is attached after execute and holds the task, so cancelling the dialog
		// reaches the running task.
		dialog.setOnCancelListener(new EmailTaskCancelListener(this, task));
	}

	@Override
	public void onClick(View view) {
		// Checks run email, then password, then name, and stop at the first failure with the error
		// text and focus on that field.
		final String email = emailInput.getText().toString();

		if (TextUtils.isEmpty(email)) {
			emailInput.setError(this.getString(R.string.email_cannot_be_empty));
			emailInput.requestFocus();
			return;
		}

		if (!CommonUtils.isValidEmail(email)) {
			emailInput.setError(this.getString(R.string.invalid_email_address));
			emailInput.requestFocus();
			return;
		}

		final String password = passwordInput.getText().toString();
		int err = CommonUtils.checkPassword(password);
		// checkPassword returns a string resource id, where only values above zero mean failure;
		// the name check below treats any nonzero value as an error resource id.
		if (err > 0) {
			passwordInput.setError(this.getString(err));
			passwordInput.requestFocus();
			return;
		}

		final String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			nameInput.setError(this.getString(R.string.name_cannot_be_empty));
			nameInput.requestFocus();
			return;
		}
		int errcode = CommonUtils.checkName(name);
		if (errcode != 0) {
			nameInput.setError(this.getString(errcode));
			nameInput.requestFocus();
			return;
		}

		// Written only after every check passes, so the container never holds a partly validated
		// set.
		ChannelLauncherActivity.registerContainer.name = name;
		ChannelLauncherActivity.registerContainer.email = email;
		ChannelLauncherActivity.registerContainer.password = password;

		// With an existing account the user must confirm in a dialog; the first runnable registers
		// with the entered values and the second is given as the other choice.
		if (!XiaoMiAccount.hasAccount(this)) {
			createAccount(name, email, password);
		} else {
			EmailRegisterRunnable cleanup = new EmailRegisterRunnable(this, name, email, password);
			EmailStatisticRunnable update = new EmailStatisticRunnable(this);
			CommonUtils.showConfirmDialog(getString(R.string.clean_account_warning), this, cleanup, update);
		}
	}

	public static boolean updateAccount(Context context, AccountInfo account, String pwd,
	        String nick) {
		String pass = CommonUtils.encodePassword(pwd);
		// The server gets the stored password as the old value and the encoded form as the new
		// one.
		int ret = new AccountApi(context).changePasswordWithTicket(account.uuid, account.sid,
		        account.tokenV3, account.password, pass);
		// a result of 1 leaves the account untouched
		if (ret != 1) {
			account.password = pass;
			// Result 0 clears remark and extraInfo; any other result except 1 keeps the plain
			// password in remark and the encoded one in extraInfo, e.g. ret 2 gives remark = pwd
			// and extraInfo = pass.
			if (ret == 0) {
				account.remark = null;
				account.extraInfo = null;
			} else {
				account.remark = pwd;
				account.extraInfo = account.password;
			}

			UserBindHelper.sendEmailTicket(context, account.uuid, account.sid, account.tokenV3, nick);
			return true;
		}
		return false;
	}
}
