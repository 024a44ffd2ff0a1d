/*
 * Collects a phone number for password recovery. The country is taken from the registration
 * container, the device or a region default, in that order, and the user can change it through
 * AreaCodeActivity. Its name and dialing code are shown next to the input. The next button passes
 * control to a FindPwdPhoneClickListener.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

public class FindPwdInputFromPhoneActivity extends Activity {

    Context context;

    String countryIso;

    EditText phoneInput;

    private TextView countryCodeView;

    private Button nextButton;


    /**
     * Shows text such as "Name(+12)" built from the country data. It does nothing when the ISO
     * code is empty or has no data, so the previous text stays.
     */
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
        // AreaCodeActivity returns the chosen ISO code in the "country_iso" extra. Cancelling
        // keeps the current choice.
        if (requestCode == AreaCodeActivity.REQUEST_CODE && RESULT_OK == resultCode) {
            countryIso = data.getStringExtra("country_iso");
            updateCountryCodeText();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.find_pwd_input_from_phone);
        context = this;

        phoneInput = (EditText) findViewById(IdRes.phone_input);

        countryCodeView = (TextView) findViewById(IdRes.country_code);
        countryCodeView.setOnClickListener(new FindPwdAreaCodeClickListener(this));

        countryIso = CommonUtils.getCountryIso(this);
        // if current iso is set in registerContainer, use current iso code first.
        if (CommonLoginLauncherActivity.registerContainer != null
                && !TextUtils.isEmpty(CommonLoginLauncherActivity.registerContainer.isoCode)) {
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

        phoneInput.setHint(ResourceIds.phone_number_hint);

        nextButton.setOnClickListener(new FindPwdPhoneClickListener(this));
    }

}
