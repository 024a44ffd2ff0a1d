/*
 * Keeps the region code label in step with the country spinner. Selecting a country looks up its
 * code and shows it after a plus sign. Losing the selection blanks the label, which
 * BindPhoneClickListener later puts in front of the typed number.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.utils.PhoneNumUtils;

class CountrySelectListener implements AdapterView.OnItemSelectedListener {
    final BindAccessPhoneActivity activity;

    CountrySelectListener(BindAccessPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        System.out.println(position);
        String name = (String) activity.countrySpinner
                .getSelectedItem();
        // The code is kept on the activity as well as shown. The country data's phoneCode supplies
        // the text after the plus sign.
        activity.phoneCode = PhoneNumUtils
                .findCountryCode(name);
        PhoneNumUtils.CountryPhoneNumData data = PhoneNumUtils
                .getCountryData(activity.phoneCode);
        activity.regionCodeView.setText("+" + data.phoneCode);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.regionCodeView.setText("");
    }

}
