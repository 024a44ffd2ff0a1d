/*
 * Asks for a phone number to bind to the new account held in registerContainer. onCreate reads the
 * set-name and skippable flags and shows the account's nickname highlighted; a skip button appears
 * only when skippable is true. It also prefills the phone and picks a country ISO code. Tapping
 * the area code opens a picker whose result returns through onActivityResult. The submit listener
 * calls submitPhone, which prefixes the country's dialling code, formats the number, and starts a
 * cancellable SetPhoneBindTask under a progress dialog. pendingPhone is only read and written
 * through accessors synchronized on this activity.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

public class SetPhoneActivity extends Activity {

    public static final int RESULT_PHONE_SKIPPED = 3;
    public static final int RESULT_PHONE_SET = 2;
    public static final int requestCode = CommonApplication.nextId();

    public static final String EXTRA_PHONE_ERROR = "phone_error";
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    public static final String EXTRA_SET_NAME = "set_name";
    public static final String EXTRA_SKIPPABLE = "skippable";

    XMAccount account;
    String countryIso;
    boolean setName = false;
    private boolean skippable = false;

    private String pendingPhone;
    private EditText phoneInput;
    private TextView countryCodeView;
    private Button nextButton;

    /**
     * Does nothing for an empty ISO code or one PhoneNumUtils has no data for, leaving the view's
     * previous text in place. Otherwise a country named "X" with code "44" is shown as "X(+44)".
     */
    private void showCountryCode() {
        if (!TextUtils.isEmpty(countryIso)) {
            PhoneNumUtils.CountryPhoneNumData countryPhoneNumData = PhoneNumUtils.getCountryPhoneNumData(countryIso);
            if (countryPhoneNumData != null) {
                countryCodeView.setText(String.format("%1$s(+%2$s)", countryPhoneNumData.countryName,
                        countryPhoneNumData.countryCode));
            }
        }
    }

    final synchronized void setPendingPhone(String phone) {
        pendingPhone = phone;
    }

    /**
     * check phone number if valid, if so submit phone number
     */
    final void submitPhone() {
        // countryIso may have no data: a null result is treated like an invalid number.
        PhoneNumUtils.CountryPhoneNumData countryPhoneNumData = PhoneNumUtils.getCountryPhoneNumData(countryIso);
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || countryPhoneNumData == null) {
            phoneInput.setError(getString(ResourceIds.phone_invalid));
            phoneInput.requestFocus();
        } else {
            // A plus and the dialling code are prepended before formatting, so code 1 and input
            // 5551234567 become "+15551234567". An empty result from formatPhoneNumber is also
            // treated as an invalid number.
            phone = PhoneNumUtils.formatPhoneNumber(this, "+" + countryPhoneNumData.countryCode + phone);
            if (TextUtils.isEmpty(phone)) {
                phoneInput.setError(getString(ResourceIds.phone_invalid));
                phoneInput.requestFocus();
            } else {
                startVerification(phone);
            }
        }
    }

    private void startVerification(String phone) {
        CharSequence message = getResources().getText(ResourceIds.bind_phone_progress);
        ProgressDialog dialog = ProgressDialog.show(this, null, message);
        dialog.setCancelable(true);
        SetPhoneBindTask task = new SetPhoneBindTask(this, phone, dialog);
        // The task returned by execute is what the ProgressCancelListener receives, so cancelling
        // the cancelable dialog is wired to this task.
        task = (SetPhoneBindTask) task.execute();
        dialog.setOnCancelListener(new ProgressCancelListener(this, task));
    }

    final synchronized String getPendingPhone() {
        return pendingPhone;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the area-code picker is used. Its "country_iso" extra replaces
        // the current ISO code, and the label is then redrawn.
        if (requestCode == AreaCodeActivity.REQUEST_CODE && Activity.RESULT_OK == resultCode) {
            countryIso = data.getStringExtra("country_iso");
            showCountryCode();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.set_phone_activity);

        Intent intent = getIntent();
        setName = intent.getBooleanExtra(EXTRA_SET_NAME, false);
        skippable = intent.getBooleanExtra(EXTRA_SKIPPABLE, false);

        account = CommonLoginLauncherActivity.registerContainer.newAccount;

        String nickname = account.nickname;
        // The notice appears only when the account has a nickname. The nickname is formatted into
        // it together with the app name, then highlighted in the nickname_highlight colour.
        if (!TextUtils.isEmpty(nickname)) {
            TextView nicknameView = (TextView) findViewById(IdRes.nickname);
            nicknameView.setVisibility(View.VISIBLE);

            String originalText = getString(
                    ResourceIds.nickname_notice,
                    nickname, CommonLoginLauncherActivity.appName);
            CommonUtils.highlightText(nicknameView, originalText, nickname,
                    getResources().getColor(IdResources.nickname_highlight));
        }

        // skip button for phone as optional
        if (skippable) {
            View skipView = findViewById(IdRes.skip_button);
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new SetPhoneCancelListener(this));
        }

        phoneInput = (EditText) findViewById(IdRes.phone_input);
        String phoneNumber = CommonLoginLauncherActivity.registerContainer.phone;
        phoneInput.setText(phoneNumber);

        countryCodeView = (TextView) findViewById(IdRes.area_code);
        countryCodeView.setOnClickListener(new AreaCodeClickListener(this));
        // get country iso
        countryIso = CommonUtils.getCountryIso(this);
        // Order of priority: an isoCode already stored in registerContainer wins, then the device
        // value from getCountryIso, then "CN" if isChinaMobile reports true, and otherwise "US".
        if (!TextUtils.isEmpty(CommonLoginLauncherActivity.registerContainer.isoCode)) {
            countryIso = CommonLoginLauncherActivity.registerContainer.isoCode;
        } else if (TextUtils.isEmpty(countryIso)) {
            boolean isCNMobile = CommonUtils.isChinaMobile(this);
            if (isCNMobile) {
                countryIso = "CN";
            } else {
                countryIso = "US";
            }
        }
        showCountryCode();

        nextButton = (Button) findViewById(IdRes.submit_button);
        nextButton.setOnClickListener(new SetPhoneClickListener(this));
    }
}
