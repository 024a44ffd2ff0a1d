/*
 * Handles the submit tap on the phone-based recovery screen. After a network check it requires a
 * non-empty, all-digit number, prefixes it with "+" and the country code for activity.countryIso,
 * formats the result, and starts a SendCodeTask of type 2 with it. Every rejection sets an error
 * on phoneInput and focuses it.
 */
package com.xiaomi.channel.common.account.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

class FindPwdPhoneClickListener implements View.OnClickListener {
    final FindPwdInputFromPhoneActivity activity;

    FindPwdPhoneClickListener(FindPwdInputFromPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isNetworkAvailable(activity.context)) {
            Toast.makeText(this.activity.context, ResourceIds.networkUnavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            String phoneNumInput = activity.phoneInput.getText().toString();
            if (TextUtils.isEmpty(phoneNumInput)) {
                activity.phoneInput.setError(activity
                        .getString(ResourceIds.invalidPhoneNumber));
                activity.phoneInput.requestFocus();
            } else if (!TextUtils.isDigitsOnly(phoneNumInput)) {
                activity.phoneInput.setError(activity
                        .getString(ResourceIds.invalidPhoneNumber));
                activity.phoneInput.requestFocus();
            } else {
                // An unknown countryIso gives null data, which leaves finalPhoneNum null and is
                // then treated like an unformattable number.
                PhoneNumUtils.CountryPhoneNumData phoneNumData = PhoneNumUtils.getCountryPhoneNumData(activity.countryIso);
                // For country code 86 and input 12345, the string passed to formatPhoneNumber is
                // "+8612345".
                String finalPhoneNum = phoneNumData == null ? null : PhoneNumUtils.formatPhoneNumber(activity, "+"
                        + phoneNumData.countryCode + phoneNumInput);
                // A null or empty formatted number is rejected with the same error as bad input.
                if (TextUtils.isEmpty(finalPhoneNum)) {
                    activity.phoneInput.setError(activity
                            .getString(ResourceIds.invalidPhoneNumber));
                    activity.phoneInput.requestFocus();
                } else {
                    // 2: look up by phone number
                    new SendCodeTask(activity.context, finalPhoneNum,
                            2).execute();
                }
            }
        }
    }
}
