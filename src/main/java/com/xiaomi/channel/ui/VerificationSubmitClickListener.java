/*
 * Submit button handler for the verification code. A code that is blank after trimming only shows
 * a re-input toast. Otherwise it records a statistics event, shows a cancelable progress dialog
 * and starts VerificationSubmitTask, which is responsible for dismissing that dialog.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class VerificationSubmitClickListener implements View.OnClickListener {
    final VerificationCodeActivity activity;

    VerificationSubmitClickListener(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String code = activity.codeInput.getText().toString().trim();
        if (code.equals("")) {
            Toast.makeText(
                    activity.context, activity.getString(R.string.verification_error_please_re_input),
                    Toast.LENGTH_SHORT).show();
        } else {
            MiliaoStatistic.recordEvent(this.activity, 9021);
            ProgressDialog dialog = ProgressDialog.show(activity.context, null,
                    activity.getResources().getText(R.string.verification_verifing));
            // Because the dialog is cancelable, the user can close it, and the task then drops its
            // result since the dialog is no longer showing.
            dialog.setCancelable(true);
            new VerificationSubmitTask(this, dialog).execute();
        }
    }
}
