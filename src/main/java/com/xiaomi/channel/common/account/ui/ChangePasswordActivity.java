/*
 * Shows the change-password form and starts the change after local checks. submit checks, in
 * order, that the network is up, that both fields are filled and that the new password passes the
 * strength check. It then checks that the hash of the entered current password equals the stored
 * password, and only then runs ChangePasswordTask. Listeners built with this activity are set up
 * in onCreate, and onCreate must assign the input fields before submit runs.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.CommonStrings;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.CommonUtils;

public class ChangePasswordActivity extends Activity {

    public static final int REQUEST_CODE = CommonApplication.nextId();

    public static final String ACTION_CHANGE_PASSWORD = "com.xiaomi.channel.common.CHANGE_PASSWORD";

    private TextView resetLink;

    /**
     * 提交修改密码表单
     */
    final void submit() {
        // The network is checked first, so no field errors are shown while offline.
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(getString(CommonStrings.network_unavailable), this);
            return;
        }

        String oldPwd = this.currentPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            // 应该填写当前密码
            currentPasswordInput.setError(getString(CommonStrings.old_password_empty));
            currentPasswordInput.requestFocus();
            return;
        }
        String newPwd = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            // 应该填写新密码
            newPasswordInput.setError(getString(CommonStrings.new_password_empty));
            newPasswordInput.requestFocus();
            return;
        } else {
            // A positive result is the string resource id of the problem; zero or below means the
            // password is accepted.
            int strId = CommonUtils.checkPassword(newPwd);
            if (strId > 0) {
                newPasswordInput.setError(getString(strId));
                newPasswordInput.requestFocus();
                return;
            }
        }

        // The stored password is kept hashed, so the entered text is hashed before comparing. A
        // mismatch stops here without any server call.
        if (!CommonUtils.hashPassword(oldPwd).equals(XiaoMiJID.getInstance(this).getPassword())) {
            currentPasswordInput.setError(getString(CommonStrings.wrong_password));
            currentPasswordInput.requestFocus();
            return;
        }

        // The task receives both passwords as typed, not hashed.
        new ChangePasswordTask(this, oldPwd, newPwd).execute();
    }


    EditText currentPasswordInput;
    EditText newPasswordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_change_password);

        currentPasswordInput = (EditText)findViewById(IdRes.current_password);
        newPasswordInput = (EditText)findViewById(IdRes.new_password);

        final CheckBox showPassword = (CheckBox)findViewById(IdRes.show_password);
        // The checkbox toggles password visibility through a listener that is given this activity.
        showPassword.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

        resetLink = (TextView)findViewById(IdRes.reset_link);
        // The reset link's clicks are handled by ChangePasswordClickListener, built with this
        // activity.
        resetLink.setOnClickListener(new ChangePasswordClickListener(this));
    }

}
