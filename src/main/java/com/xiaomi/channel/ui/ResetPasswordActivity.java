/*
 * Lets the signed-in account set a new password. submitNewPassword checks the network first, then
 * validates the text with CommonUtils.checkPassword, and only a passing value starts
 * ResetPasswordTask. The show-password checkbox and the confirm button hand their events to
 * listener objects that receive this activity.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

public class ResetPasswordActivity extends Activity {
	private Button confirmButton;
	/**
	 * Generated once when the class loads.
	 */
	public static final int REQUEST_CODE = CommonApplication.generateRequestCode();
	EditText newPasswordEdit;

	final void submitNewPassword() {
		boolean networkAvailable = CommonUtils.isNetworkAvailable(this);
		if (!networkAvailable) {
			CommonUtils.showToast(getString(R.string.search_fri_failed_network), this);
		} else {
			String s = this.newPasswordEdit.getText().toString();
			// A positive result is a string resource id that explains the rejection. Zero or less
			// means the password is accepted.
			int n = CommonUtils.checkPassword(s);
			if (n > 0) {
				// The error is shown on the field and focus moves there, so the user can retype at
				// once.
				this.newPasswordEdit.setError(getString(n));
				this.newPasswordEdit.requestFocus();
			} else {
				new ResetPasswordTask(this, s).execute(new Void[0]);
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ml_reset_password);
		TextView textView = (TextView) findViewById(R.id.your_miid);
		XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.getInstance(this);
		textView.setText(account.getMiId());
		this.newPasswordEdit = (EditText) findViewById(R.id.new_password);
		CheckBox checkBox = (CheckBox) findViewById(R.id.show_pwd_cb);
		CompoundButton.OnCheckedChangeListener toggle = new ResetPasswordToggleListener(
				this);
		checkBox.setOnCheckedChangeListener(toggle);
		this.confirmButton = (Button) findViewById(R.id.confirm);
		OnClickListener click = new ResetPasswordSubmitListener(this);
		this.confirmButton.setOnClickListener(click);
	}
}
