/*
 * Checks the number typed on the bind-phone screen and starts a BindPhoneTask for it only when
 * every check passes. Each failed check ends the click early. No network gives a short toast. Any
 * other failure sets the invalid-number error on the phone field and moves focus there.
 */
package com.xiaomi.channel.common.controls;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

class BindPhoneClickListener implements View.OnClickListener {
    final BindAccessPhoneActivity activity;

    BindPhoneClickListener(BindAccessPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isNetworkAvailable(activity.activity)) {
            Toast.makeText(activity.activity,
                    ResourceIds.networkUnavailable, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String phoneNum = activity.phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            activity.phoneInput.setError(activity
                    .getString(ResourceIds.invalidPhoneNumber));
            activity.phoneInput.requestFocus();
            return;
        }
        // An empty field fails above, and this check rejects any non-digit, so a leading plus sign
        // or spaces fail here before any parsing.
        if (!TextUtils.isDigitsOnly(phoneNum)) {
            activity.phoneInput.setError(activity
                    .getString(ResourceIds.invalidPhoneNumber));
            activity.phoneInput.requestFocus();
            return;
        }
        // before the check, concat it with the region code
        String fullNumber = activity.regionCodeView.getText() + phoneNum;
        String result = PhoneNumUtils.parsePhoneNumber(activity.activity,
                fullNumber);
        // parsePhoneNumber is tried on the region code plus digits. The task repeats that same
        // parse itself, so only the raw digits are passed to it.
        if (result == null) {
            activity.phoneInput.setError(activity
                    .getString(ResourceIds.invalidPhoneNumber));
            activity.phoneInput.requestFocus();
            return;
        }
        new BindPhoneTask(this, phoneNum).execute();
    }
}
