/*
 * Collects a phone number during registration. The country code is chosen from the shared
 * container, the device or a region default, and can be changed through AreaCodeActivity. On
 * submit, an empty number or one that does not normalize shows an error; a valid number starts a
 * PhoneBindTask with the container's name behind a cancellable progress dialog. The synchronized
 * accessors guard verifyCode so different threads can share it. The nested abstract receiver pulls
 * the first digit run after a colon out of incoming SMS that contain a marker phrase and passes it
 * to its subclass.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.SmsMessage;
import com.xiaomi.channel.common.utils.MyLog;

/**
 * Input phone activity with verification code handling for register user
 */
public class InputPhoneActivity extends Activity {

    public static final int REQUEST_CODE_BASE = CommonApplication.nextId();

    /**
     * The launcher opens verification on RESULT_PHONE_SET (2). Any result other than that or
     * RESULT_OK, including RESULT_PHONE_SKIP (3), sends it back to name input.
     */
    public static final int RESULT_PHONE_SET = 2;

    public static final int RESULT_PHONE_SKIP = 3;

    /**
     * The SMS-received broadcast action; VerifcationCodeSmsReceiver parses the "pdus" extra of
     * such broadcasts.
     */
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    String countryIso;

    private EditText phoneInput;

    private TextView countryCodeView;

    private Button nextButton;

    /**
     * Read and written only through the synchronized getVerifyCode and setVerifyCode, so a value
     * set on one thread is seen by the others.
     */
    private String verifyCode;

    private void updateCountryCodeText() {
        if (!TextUtils.isEmpty(countryIso)) {
            PhoneNumUtils.CountryPhoneNumData cpnd = PhoneNumUtils.getCountryPhoneNumData(countryIso);
            if (cpnd != null) {
                countryCodeView.setText(String.format(
                        "%1$s(+%2$s)", cpnd.countryName, cpnd.countryCode));
            }
        }
    }

    // The callback function from AreaCodeActivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AreaCodeActivity.REQUEST_CODE && RESULT_OK == resultCode) {
            countryIso = data.getStringExtra("country_iso");
            updateCountryCodeText();
        }
    }

    final synchronized void setVerifyCode(String code) {
        verifyCode = code;
    }

    private void sendVerifyCode(String name, String phone) {
        ProgressDialog progressDialog =
                ProgressDialog.show(this, null,
                        getResources().getText(ResourceIds.send_verify_code_progress));

        progressDialog.setCancelable(true);
        // Passes the container's name and the normalized number to the task. The dialog's cancel
        // listener is given the task.
        AsyncTask<Void, Integer, Void> task = new PhoneBindTask(
            this, this,
            name, phone,
            phone, progressDialog).execute();
        progressDialog.setOnCancelListener(
                new PhoneTaskCancelListener(this, task));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.input_phone);

        // The skip button is shown and wired only when isAutoFillSupported returns true.
        if (isAutoFillSupported()) {
            View skipView = findViewById(IdRes.skip_button);
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new PhoneSkipClickListener(this));
        }

        phoneInput = (EditText) findViewById(IdRes.phone_input);
        phoneInput.setText(CommonLoginLauncherActivity.registerContainer.phone);

        countryCodeView = (TextView) findViewById(IdRes.country_code);
        countryCodeView.setOnClickListener(new PhoneAreaCodeClickListener(this));

        countryIso = CommonUtils.getCountryIso(this);
        // Reads the container without a null check, so the launcher's container must already
        // exist. Its ISO code takes precedence over the device's, and CN/US is only the last
        // fallback.
        if (!TextUtils.isEmpty(CommonLoginLauncherActivity.registerContainer.isoCode)) {
            countryIso = CommonLoginLauncherActivity.registerContainer.isoCode;
        } else if (TextUtils.isEmpty(countryIso)) {
            if (CommonUtils.isChinaRegion(this)) {
                countryIso = "CN";
            } else {
                countryIso = "US";
            }
        }

        updateCountryCodeText();

        nextButton = (Button) findViewById(IdRes.next_button);

        nextButton.setOnClickListener(new PhoneSubmitClickListener(this));
    }

    private boolean isAutoFillSupported() {
        return false;
    }

    final void submitPhone() {
        // countryIso may have no data: a null result is treated like an invalid number.
        PhoneNumUtils.CountryPhoneNumData cpnd = PhoneNumUtils.getCountryPhoneNumData(countryIso);
        String phone = phoneInput.getText().toString();
        // An empty field and a number that normalizes to nothing both show the same invalid-phone
        // error.
        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(getString(ResourceIds.phone_invalid_error));
            phoneInput.requestFocus();
        } else {
            // For example, country code 12 and input 345 become "+12345" before normalization.
            String fullphoneNum = cpnd == null ? null :
                    PhoneNumUtils.normalizePhoneNumber(
                            this, "+" + cpnd.countryCode + phone);
            if (TextUtils.isEmpty(fullphoneNum)) {
                phoneInput.setError(getString(ResourceIds.phone_invalid_error));
                phoneInput.requestFocus();
            } else {
                sendVerifyCode(CommonLoginLauncherActivity.registerContainer.name, fullphoneNum);
            }
        }
    }

    final synchronized String getVerifyCode() {
        return verifyCode;
    }

    /**
     * Subclasses implement onCodeReceived. onReceive rebuilds each message from the "pdus" extra
     * and passes on at most one code per broadcast.
     */
    public abstract static class VerifcationCodeSmsReceiver extends BroadcastReceiver {
        public abstract void onCodeReceived(String code);

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // If the extra is missing, pdus is null and reading its length throws; the
                    // catch at the end logs that along with any other failure.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; ++i) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    for (SmsMessage message : messages) {
                        String body = message.getMessageBody();
                        // Only messages containing one of three fixed marker phrases are parsed.
                        boolean found = body.contains("示例公司") ||
                                        body.contains("示例聊天") ||
                                        body.contains("ExampleChat");
                        if (found) {
                            body = body.toLowerCase();
                            // The full-width colon is tried first, then the ASCII colon. For
                            // example, "code: ab 4821." makes startIndex move to '4' and endIndex
                            // stop after '1', which gives "4821".
                            int startIndex = body.indexOf("：");
                            if (startIndex == -1) {
                                startIndex = body.indexOf(":");
                            }
                            if (startIndex >= 0) {
                                while ((startIndex < body.length()) &&
                                        !Character.isDigit(body.charAt(startIndex))) {
                                    ++startIndex;
                                }
                                int endIndex = startIndex;
                                while ((endIndex < body.length()) &&
                                        Character.isDigit(body.charAt(endIndex))) {
                                    ++endIndex;
                                }
                                // If no digits follow the colon, the run is empty and the next
                                // message is tried. The first code found ends the loop.
                                if (endIndex > startIndex) {
                                    onCodeReceived(body.substring(startIndex, endIndex));
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    MyLog.error(e);
                }
            }
        }
    }
}
