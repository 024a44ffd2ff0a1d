/*
 * Registration step that collects a phone number and requests a verification code for it. onCreate
 * chooses a country and shows its name and dialling code; a result from the area-code picker
 * replaces that country through onActivityResult. submitPhone rejects an empty number, puts "+"
 * and the country code in front, and formats the result with PhoneNumUtils. If formatting
 * succeeds, it starts SetPhoneVerifyTask behind a cancelable progress dialog. verifyCode is read
 * and written only through synchronized accessors that share the activity's lock.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel_mface.R;

public class SetPhoneActivity extends Activity {

    public static final int RESULT_NEXT = 2;
    public static final int RESULT_SKIP = 3;

    public static final String EXTRA_PHONE_ERROR = "phone_error";
    public static final String EXTRA_SET_NAME = "set_name";
    public static final String EXTRA_SKIPPABLE = "skippable";
    public static final int REQUEST_CODE = CommonApplication.nextId(); 
    /**
     * Static, so it is shared by every instance. It holds the last trimmed input, including an
     * empty one.
     */
    static String lastPhoneNumber = "";
    private TextView selectedCountry;
    private Button confirmButton;
    private EditText phoneInput;
    private String verifyCode;
    String countryIso;
    /**
     * Taken from EXTRA_SET_NAME in onCreate, and false when the extra is absent.
     */
    boolean setNameFlow = false;
    private boolean skippable = false;
    AccountInfo accountInfo;

    /**
     * Synchronized on the activity, like getVerifyCode, so a write and a read never interleave.
     */
    final synchronized void setVerifyCode(String code) {
        this.verifyCode = code;
    }

    /**
     * For a country whose data has code 86, the label reads "<countryName>(+86)". An empty ISO, or
     * one PhoneNumUtils does not know, leaves the label unchanged.
     */
    private void showCountryCode() {
        if (!TextUtils.isEmpty(countryIso)) {
            PhoneNumUtils.CountryPhoneNumData cpnd = PhoneNumUtils.getCountryPhoneNumData(countryIso);
            if (cpnd != null) {
                selectedCountry.setText(String.format("%1$s(+%2$s)", cpnd.countryName, cpnd.countryCode));
            }
        }
    }

    private void requestVerifyCode(String phoneNumber) {
        ProgressDialog pd = ProgressDialog.show(SetPhoneActivity.this, null, getResources().getText(
                R.string.waiting_for_verification_code));
        pd.setCancelable(true);

        SetPhoneVerifyTask task = new SetPhoneVerifyTask(this, phoneNumber, pd);
        task.execute(new Void[0]);
        pd.setOnCancelListener(new SetPhoneCancelListener(this, task));
    }
    
    final void submitPhone() {
        // The lookup runs before the input is checked, and it may return null.
        PhoneNumUtils.CountryPhoneNumData cpnd = PhoneNumUtils.getCountryPhoneNumData(countryIso);
        String phoneNumber = phoneInput.getText().toString().trim();
        lastPhoneNumber = phoneNumber;
        if (TextUtils.isEmpty(lastPhoneNumber)) {
            phoneInput.setError((getString(R.string.input_phone_tips)));
            phoneInput.requestFocus();
            return;
        }
        
        // Example: country code 1 and input 5551234567 give "+15551234567" for formatting. A null
        // country or an empty formatted result shows the same error as an empty input.
        phoneNumber = cpnd == null ? null : PhoneNumUtils.formatPhoneNumber(this, "+" + cpnd.countryCode + phoneNumber);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setError((getString(R.string.input_phone_tips)));
            phoneInput.requestFocus();
            return;
        }

        requestVerifyCode(phoneNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the area-code picker is handled; its data intent is expected to
        // carry "country_iso".
        if (requestCode == AreaCodeActivity.REQUEST_CODE && Activity.RESULT_OK == resultCode) {
            countryIso = data.getStringExtra("country_iso");
            showCountryCode();
        }
    }

    final synchronized String getVerifyCode() {
        return this.verifyCode;
    }

    @Override
    public void onBackPressed() {
        // do nothing during registration.
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_phone);
        setNameFlow = getIntent().getBooleanExtra(EXTRA_SET_NAME, false);
        // The skip button is shown only when this extra is true.
        skippable = getIntent().getBooleanExtra(EXTRA_SKIPPABLE, false);
        accountInfo =  ChannelLauncherActivity.registerContainer.account;
        
        // When the account already has a nickname, a welcome line with the name highlighted is
        // shown.
        String name = accountInfo.nickname;
        if (!TextUtils.isEmpty(name)) {
            TextView connectWelcome = (TextView) findViewById(R.id.connect_welcome);
            connectWelcome.setVisibility(View.VISIBLE);
            CommonUtils.highlightText(connectWelcome, getString(R.string.connect_welcome, name), name,
                    getResources().getColor(R.color.read_color));
        }

        if (skippable) {
            View skipButton = findViewById(R.id.skip);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new SetPhoneDoneListener(this));
        }

        //remove back icon
        findViewById(R.id.titlebar_left_btn).setVisibility(View.GONE);
        
        phoneInput = (EditText) findViewById(R.id.input_phone);
        // Prefills the number from registerContainer.phone.
        phoneInput.setText(ChannelLauncherActivity.registerContainer.phone);
  
        selectedCountry = (TextView) findViewById(R.id.selected_country);
        selectedCountry.setOnClickListener(new SetPhoneAreaCodeListener(this));
 
        // The device country is used only when registerContainer.countryIso is empty.
        countryIso = CommonUtils.getCountryIso(this);
        
        // registerContainer.countryIso takes precedence over the device country. If both are empty,
        // the country falls back to CN on a China locale and to US otherwise.
        if (!TextUtils.isEmpty(ChannelLauncherActivity.registerContainer.countryIso)) {
            countryIso = ChannelLauncherActivity.registerContainer.countryIso;
        } else if (TextUtils.isEmpty(countryIso)) {
            if (CommonUtils.isChinaLocale(this)) {
                countryIso = "CN";
            } else {
                countryIso = "US";
            }
        }
        // Shows the country chosen above; submitPhone uses the same countryIso.
        showCountryCode();

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new SetPhoneSubmitListener(this));  
    }
    
}
