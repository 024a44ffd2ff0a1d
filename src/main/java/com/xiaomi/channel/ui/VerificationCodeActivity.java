/*
 * Shows the screen where the user enters the verification code sent to the registration phone
 * number. The phone number and registration pattern come from the static
 * ChannelLauncherActivity.registerContainer, so that container must be filled before this activity
 * starts. Clicks on resend and next step go to separate listener classes that hold this activity.
 * startResendCountdown disables resend, schedules it to be re-enabled and starts the code request.
 * checkRedirectResult is a static check that does not depend on the screen's state.
 */
package com.xiaomi.channel.ui;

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
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;
import com.xiaomi.common.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VerificationCodeActivity extends Activity {

    private static final int COUNTDOWN_SECONDS = 30;
    /**
     * Fixed once, when the class loads, from CommonApplication.nextId(), so every caller sees the
     * same request code.
     */
    public static final int REQUEST_CODE = CommonApplication.nextId();
    
    /**
     * Checks the code by requesting a URL built from sid and code and reading where the server
     * would redirect. The result is true only when a Location header is present and contains
     * "i=1". A malformed URL or an I/O failure is logged and gives false.
     */
    public static boolean checkRedirectResult(Context context, String sid, String code) {
        String url = String.format(NetworkEndpoints.sharedFileUrl, sid, code);
        // setFollowRedirects is a static, process-wide switch for every HttpURLConnection. The old
        // value is saved here and restored in finally, so other connections keep their behaviour
        // even when this method returns early or throws.
        boolean redirectFollowed = HttpURLConnection.getFollowRedirects();
        try {
            // 不跟随重定向，只检查 location 头
            HttpURLConnection.setFollowRedirects(false);
            URL urlObject;
            HttpURLConnection connection;
            try {
                urlObject = new URL(url);
                connection = NetworkUtils.getHttpUrlConnection(context, urlObject);
            } catch (MalformedURLException e) {
                MyLog.error(e);
                return false;
            }
            // The timeouts must be set before getHeaderField, because reading a header is what
            // opens the connection.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            String location = connection.getHeaderField("location");
            // For example, "…&i=1" gives true, "…&i=0" gives false, and a missing or empty header
            // gives false without calling contains on null.
            return TextUtils.isEmpty(location) ? false : location.contains("i=1");
        } catch (IOException e) {
            MyLog.error(e);
            return false;
        }finally{
            HttpURLConnection.setFollowRedirects(redirectFollowed);
        }
    }
    View resendButton;
    EditText codeInput;
    private TextView nextStepView;

    Context context;

    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_code);
        context = this;
        // Created on the UI thread, so the runnable posted in startResendCountdown runs there and
        // can touch the button.
        handler = new Handler();
        codeInput = (EditText)findViewById(R.id.verification_enter_code);
        resendButton = findViewById(R.id.verification_resend);
        nextStepView = (TextView)findViewById(R.id.verification_next_step);
        // Fills the prompt with the phone number and colours the number part using class_F.
        CommonUtils.setHighlightedText((TextView)findViewById(R.id.send_verification_code_to), 
        		getString(R.string.send_verification_code_to, ChannelLauncherActivity.registerContainer.phone), 
        		ChannelLauncherActivity.registerContainer.phone, //号码部分高亮
        		getResources().getColor(R.color.class_F));
        int registerFlag = ChannelLauncherActivity.registerContainer.pattern;
        // The skip hint is shown only for pattern values 3 and 261. Every other value hides
        // it.
        if (registerFlag == 3 || 
        		registerFlag == 261) {
        	findViewById(R.id.skip_hint).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.skip_hint).setVisibility(View.GONE);
        }
        // Limits the keyboard to digits.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        resendButton.setOnClickListener(new VerificationRequestClickListener(this));
        nextStepView.setOnClickListener(new VerificationSubmitClickListener(this));
    }
    
    /**
     * Needs onCreate to have run first, because it uses handler and resendButton. The button is
     * disabled before the request task starts, so a second tap cannot send a duplicate request
     * while the first one is running. It is re-enabled 30 000 ms later, whatever the request's
     * result.
     */
    final void startResendCountdown() {
        resendButton.setEnabled(false);
        handler.postDelayed(new EnableButtonRunnable(this), 30 * 1000);
        new VerificationRequestTask(this).execute();
    }

}
