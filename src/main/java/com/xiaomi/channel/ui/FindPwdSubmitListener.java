/*
 * Validates the password-recovery input and starts the matching task. Request type 0 treats the
 * text as a numeric ID and runs FetchBindInfoTask. Any other type treats it as an email and runs
 * SendPasswordTask with bind type 3. Network availability is checked first, and invalid input puts
 * an error on the field and focuses it instead.
 */
package com.xiaomi.channel.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class FindPwdSubmitListener implements View.OnClickListener {
    final FindPwdInputActivity activity;
    final int requestType;


    FindPwdSubmitListener(FindPwdInputActivity activity, int requestType) {
        this.activity = activity;
        this.requestType = requestType;
    }

    public void onClick(View view)
    {
        // Checked before the field is read, so with no network only a toast is shown and nothing
        // is validated.
        if(!CommonUtils.isNetworkAvailable(activity))
        {
            Toast.makeText(activity, R.string.reconnection_notification, Toast.LENGTH_SHORT).show();
            return;
        }
        String input = activity.inputField.getText().toString();
        if(TextUtils.isEmpty(input))
        {
            if(requestType == 0)
                activity.inputField.setError(activity.getString(R.string.pls_input_valid_miid));
            else
                activity.inputField.setError(activity.getString(R.string.pls_input_valid_email));
            activity.inputField.requestFocus();
            return;
        }
        if(requestType == 0)
        {
            // isDigitsOnly is true for "12345" and false for "12a45". Empty input never gets here
            // because it returned above.
            if(TextUtils.isDigitsOnly(input))
            {
                (new FetchBindInfoTask(activity, activity, input)).execute(new Void[0]);
            } else
            {
                activity.inputField.setError(activity.getString(R.string.pls_input_valid_miid));
                activity.inputField.requestFocus();
            }
        } else
        if(CommonUtils.isValidEmail(input))
        {
            (new SendPasswordTask(activity, input, 3)).execute(new Void[0]);
        } else
        {
            activity.inputField.setError(activity.getString(R.string.pls_input_valid_email));
            activity.inputField.requestFocus();
            return;
        }
    }
}
