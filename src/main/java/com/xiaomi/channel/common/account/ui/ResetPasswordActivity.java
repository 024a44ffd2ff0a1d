/*
 * Lets the logged-in user choose a new password. onCreate shows the user id from XiaoMiJID and
 * wires the show-password box and the submit button to listeners; the submit listener calls
 * submitPassword. That method checks network availability first, then validates the text with
 * CommonUtils.checkPassword. It starts a ResetPasswordTask only when validation passes.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.CommonUtils;

public class ResetPasswordActivity extends Activity {

    public static final int requestCode = CommonApplication.nextId();

    EditText passwordInput;
    private Button submitButton;

    /**
     * verify password and submit the new password
     */
    final void submitPassword() {
        // With no network the user gets a toast and no task starts; the password is not validated
        // at all in that case.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(getString(ResourceIds.network_unavailable), this);
        } else {
            String password = passwordInput.getText().toString();
            // A positive return is used as a string resource id and shown as an error on the
            // field, with focus moved back to it. Any other value lets the password through to the
            // task.
            int stringId = CommonUtils.checkPassword(password);
            if (stringId > 0) {
                passwordInput.setError(getString(stringId));
                passwordInput.requestFocus();
            } else {
                ResetPasswordTask task = new ResetPasswordTask(this, password);
                task.execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.reset_password_activity);

        String jid = XiaoMiJID.getInstance(this).getUserId();
        TextView accountView = (TextView)findViewById(IdRes.account_text);
        accountView.setText(jid);

        passwordInput = (EditText) findViewById(IdRes.reset_password_input);

        CheckBox showPwdView = (CheckBox) findViewById(IdRes.show_password);
        showPwdView.setOnCheckedChangeListener(new ResetPasswordVisibilityListener(this));

        submitButton = (Button) findViewById(IdRes.submit_button);
        submitButton.setOnClickListener(new ResetPasswordClickListener(this));
    }
}
