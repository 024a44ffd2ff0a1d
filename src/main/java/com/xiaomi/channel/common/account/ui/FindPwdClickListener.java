/*
 * Validates the recovery input on click and starts the matching lookup. With inputType 0 the text
 * must be digits only and a FindPwdBindInfoTask runs; with any other inputType it must be a valid
 * e-mail address and a SendCodeTask of type 3 runs. Without a network it only shows a toast. Empty
 * or invalid input sets an error on inputField and focuses it, and no task is started.
 */
package com.xiaomi.channel.common.account.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

class FindPwdClickListener implements View.OnClickListener {
    final int inputType;
    final FindPwdInputActivity activity;

    FindPwdClickListener(FindPwdInputActivity activity, int inputType) {
        this.activity = activity;
        this.inputType = inputType;
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, ResourceIds.networkUnavailable,
                    Toast.LENGTH_SHORT).show();
        } else {
            String input = activity.inputField.getText().toString();
            if (TextUtils.isEmpty(input)) {
                // Empty input gets the message for the current mode: account id for 0, e-mail for
                // every other value.
                if (inputType == 0) {
                    activity.inputField
                            .setError(activity.getString(ResourceIds.invalidAccountId));
                } else {
                    activity.inputField
                            .setError(activity.getString(ResourceIds.invalidEmail));
                }
                activity.inputField.requestFocus();
            } else if (inputType == 0) {
                // isDigitsOnly accepts "12345" and rejects "123-45" or "+12345", so only plain
                // numeric ids reach the lookup.
                if (TextUtils.isDigitsOnly(input)) {
                    // The activity is passed twice, once as owner and once as the Context for
                    // dialogs and toasts.
                    new FindPwdBindInfoTask(activity, activity, input).execute();
                } else {
                    activity.inputField
                            .setError(activity.getString(ResourceIds.invalidAccountId));
                    activity.inputField.requestFocus();
                }
            } else if (CommonUtils.isValidEmail(input)) {
                // 3: look up by e-mail address
                new SendCodeTask(activity, input, 3)
                        .execute();
            } else {
                activity.inputField.setError(activity
                        .getString(ResourceIds.invalidEmail));
                activity.inputField.requestFocus();
            }
        }
    }
}
