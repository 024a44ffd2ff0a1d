/*
 * Screen for entering a code sent by SMS to registerContainer.phone. The resend button's listener
 * calls resendCode, which disables the button, schedules an EnableButtonRunnable on the activity's
 * Handler, and starts a BindPhoneTask. The countdown view has its own click listener. A login
 * notice is shown for one registerContainer.flowState value only. checkCodeRedirect is a static
 * helper that probes a URL for a redirect.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.common.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VerificationCodeActivity extends Activity {

    private static final int RESEND_DELAY_SECONDS = 30;
    public static final int requestCode = CommonApplication.nextId();

    Context context;

    EditText codeInput;
    private TextView countdownView;
    private Handler handler;
    View resendButton;

    final void resendCode() {
        resendButton.setEnabled(false);
        // RESEND_DELAY_SECONDS of 30 becomes 30000 ms; the long cast makes the multiplication
        // happen in long arithmetic.
        handler.postDelayed(new EnableButtonRunnable(this), (long) RESEND_DELAY_SECONDS * 1000);
        BindPhoneTask task = new BindPhoneTask(this);
        task.execute();
    }

    /**
     * Requests the url without following redirects and checks whether the
     * location header contains "i=1".
     */
    public static boolean checkCodeRedirect(Context context, String uuid, String token) {
        boolean redirect = false;
        String url = String.format(NetworkEndpoints.sharedFileUrl, uuid, token);
        HttpURLConnection connection = null;
        // setFollowRedirects is a process-wide static setting, so its previous value is saved here
        // and restored in finally, even when an exception is thrown.
        boolean redirectEnable = HttpURLConnection.getFollowRedirects();
        try {
            HttpURLConnection.setFollowRedirects(false);
            connection = NetworkUtils.openConnection(context, new URL(url));
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Reading a header makes the connection send the request. With redirects off, a 3xx
            // reply's location header comes back instead of being followed. For example, a
            // location containing "?i=1" gives true, and a missing header gives false.
            String location = connection.getHeaderField("location");
            if (!TextUtils.isEmpty(location) && location.contains("i=1")) {
                redirect = true;
            } else {
                redirect = false;
            }
        } catch (MalformedURLException e) {
            // Errors are logged, and the method then returns false.
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } finally {
            HttpURLConnection.setFollowRedirects(redirectEnable);
        }

        return redirect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.verification_code_activity);

        context = this;
        handler = new Handler();
        codeInput = (EditText) findViewById(IdRes.code_input);
        resendButton = findViewById(IdRes.resend_button);
        countdownView = (TextView) findViewById(IdRes.countdown_text);
        TextView codeView = (TextView) findViewById(IdRes.code_hint);

        String phone = CommonLoginLauncherActivity.registerContainer.phone;
        codeView.setText(getString(ResourceIds.code_sent_message, phone));

        if (CommonLoginLauncherActivity.registerContainer.flowState == 261) {
            findViewById(IdRes.login_notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.login_notice).setVisibility(View.GONE);
        }

        // The numeric input type brings up a number keyboard for entering the code.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        resendButton.setOnClickListener(new VerificationCodeClickListener(this));
        countdownView.setOnClickListener(new VerifyCodeClickListener(this));
    }
}
