/*
 * Checks the entered phone number and starts a SendPasswordTask with it. The checks run in order:
 * network available, input non-empty, input all digits, then country-code prefixing and
 * formatting. Any failed check ends the click. Offline gives a toast; every other failure sets the
 * pls_input_valid_phone error on the input and focuses it.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel_mface.R;

class PhoneSubmitClickListener implements View.OnClickListener {
  final FindPwdInputFromPhoneActivity activity;
  
  PhoneSubmitClickListener(FindPwdInputFromPhoneActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    if (!CommonUtils.isNetworkAvailable(activity.context)) {
      Toast.makeText(activity.context, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
      return;
    } 
    String localPhone = activity.phoneInput.getText().toString();
    if (TextUtils.isEmpty(localPhone)) {
      activity.phoneInput.setError(activity.getString(R.string.pls_input_valid_phone));
      activity.phoneInput.requestFocus();
      return;
    } 
    // isDigitsOnly rejects a leading "+", spaces and dashes, so the user must enter the bare local
    // number.
    if (!TextUtils.isDigitsOnly(localPhone)) {
      activity.phoneInput.setError(activity.getString(R.string.pls_input_valid_phone));
      activity.phoneInput.requestFocus();
      return;
    } 
    PhoneNumUtils.CountryPhoneNumData data = PhoneNumUtils.getCountryData(activity.countryIso);
    // For example, country code 1 and input 5550100 are formatted from "+15550100". An unknown
    // countryIso (null data) and an empty formatter result both count as invalid.
    String formatedPhone = data == null ? null : PhoneNumUtils.formatPhoneNumber(activity, "+" + data.countryCode + localPhone);
    if (TextUtils.isEmpty(formatedPhone)) {
      activity.phoneInput.setError(activity.getString(R.string.pls_input_valid_phone));
      activity.phoneInput.requestFocus();
      return;
    } 
    // The task receives the activity's context, the formatted number and the value 2.
    new SendPasswordTask(activity.context, formatedPhone, 2).execute(new Void[0]);
  }
}
