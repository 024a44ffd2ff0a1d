/*
 * Final screen of registration. It shows the new account's uuid from the shared
 * CommonLoginLauncherActivity.registerContainer and an optional message from the intent. The user
 * leaves only through the submit button, whose listener calls finishAndAuthenticate. That method
 * sends a reset SMS for the uuid when EXTRA_SEND_SMS was true, then finishes.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.account.XMAuthUtil;

public class RegisterSucceedActivity extends Activity {

    public static final int requestCode = CommonApplication.nextId();
    public static final String EXTRA_REGISTER_SUCCEED_INFO = "register_succeed_info";
    public static final String EXTRA_SEND_SMS = "send_sms";

    private boolean sendSms;

    final void finishAndAuthenticate() {
        if (sendSms) {
            XMAuthUtil.sendResetSms(this, CommonLoginLauncherActivity.registerContainer.newAccount.uuid);
        }
        finish();
    }

    /**
     * Back is swallowed, so the screen cannot be dismissed without going through
     * finishAndAuthenticate and its SMS step.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.register_succeed_activity);

        getWindow(). setFormat(PixelFormat.RGBA_8888);

        String registerSucceedInfo = getIntent().getStringExtra(EXTRA_REGISTER_SUCCEED_INFO);
        // Defaults to false when the extra is absent, so no SMS is sent unless the caller asks for
        // one.
        sendSms = getIntent().getBooleanExtra(EXTRA_SEND_SMS, false);

        TextView accountView = (TextView)findViewById(IdRes.register_account_text);
        accountView.setText(CommonLoginLauncherActivity.registerContainer.newAccount.uuid);

        TextView infoView = (TextView)findViewById(IdRes.register_succeed_info);
        // An empty or missing message hides the view with GONE, so it takes no layout space at
        // all.
        if (TextUtils.isEmpty(registerSucceedInfo)) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(registerSucceedInfo);
        }

        View loginButton = findViewById(IdRes.submit_button);
        loginButton.setOnClickListener(new RegisterSucceedClickListener(this));
    }
}
