/*
 * Collects a phone number and a country for password recovery. The starting country is the
 * registerContainer's non-empty ISO if there is one, otherwise the device's ISO, and if that is
 * empty, "CN" or "US" by region. Tapping the country opens a picker whose OK result replaces
 * countryIso and the label, and confirm goes to PhoneSubmitClickListener.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel_mface.R;

public class FindPwdInputFromPhoneActivity extends Activity {

    EditText phoneInput;
    private Button confirmButton;
    private TextView selectedCountry;
    String countryIso;
    Context context;

    /**
     * Renders "name(+code)", so a country with code 86 shows as "Name(+86)"; an empty ISO or one
     * PhoneNumUtils does not know leaves the label unchanged.
     */
    private void updateCountryText() {
        if (!TextUtils.isEmpty(countryIso)) {
            PhoneNumUtils.CountryPhoneNumData cn = PhoneNumUtils.getCountryData(countryIso);
            if (null != cn)
                selectedCountry.setText(String.format("%1$s(+%2$s)", cn.countryName, cn.countryCode));
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (reqCode == AreaCodeActivity.REQUEST_CODE) {
            if (Activity.RESULT_OK == resCode) {
                // data is read without a null check, so an OK result from the picker must carry an
                // intent.
                countryIso = data.getStringExtra("country_iso");
                updateCountryText();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.input_phone_get_pwd);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        selectedCountry = (TextView) findViewById(R.id.selected_country);
        selectedCountry.setOnClickListener(new AreaCodeClickListener(this));
        countryIso = CommonUtils.getCountryIso(this);
        // A non-empty registerContainer ISO wins over the device value just read.
        if (ChannelLauncherActivity.registerContainer != null
                && !TextUtils.isEmpty(ChannelLauncherActivity.registerContainer.countryIso)) {
            countryIso = ChannelLauncherActivity.registerContainer.countryIso;
        } else if (TextUtils.isEmpty(countryIso)) {
            // Used only when neither the container nor the device gave an ISO.
            if (CommonUtils.isChinaRegion(context)) {
                countryIso = "CN";
            } else {
                countryIso = "US";
            }
        }
        updateCountryText();
        confirmButton = (Button) findViewById(R.id.confirm);
        phoneInput.setHint(R.string.pls_input_your_phone);
        confirmButton.setOnClickListener(new PhoneSubmitClickListener(this));
    }
}
