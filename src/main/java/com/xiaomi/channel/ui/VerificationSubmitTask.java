/*
 * Checks the entered verification code in the background against the registering account's uuid,
 * then reports the result on the UI thread.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class VerificationSubmitTask extends AsyncTask<Void, Integer, Boolean> {
    final VerificationSubmitClickListener clickListener;
    final ProgressDialog dialog;

    VerificationSubmitTask(VerificationSubmitClickListener clickListener, ProgressDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    /**
     * The code is read from the input field again here, as typed, rather than the trimmed value
     * the click listener checked.
     */
    protected Boolean verifyCode(Void... params) {
        return VerificationCodeActivity.checkRedirectResult(
                clickListener.activity.context, ChannelLauncherActivity.registerContainer.account.uuid,
                clickListener.activity.codeInput.getText().toString());
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return verifyCode(voids);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showVerifyResult(result);
    }

    protected void showVerifyResult(Boolean result) {
        // The result is dropped when the activity is finishing or the progress dialog was
        // cancelled, so nothing is shown on a closing screen.
        if (!clickListener.activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
            // Success returns RESULT_OK to the caller and closes the screen; failure keeps the
            // screen open and shows an alert asking the user to enter the code again.
            if (result) {
                Toast.makeText(clickListener.activity.context,
                        clickListener.activity.context.getString(R.string.verification_succ), Toast.LENGTH_SHORT).show();
                clickListener.activity.setResult(Activity.RESULT_OK);
                clickListener.activity.finish();
            } else {
                new AlertDialog.Builder(clickListener.activity.context)
                        .setMessage(R.string.verification_error_please_re_input)
                        .setPositiveButton(R.string.ok_button, null).create().show();
            }
        }
    }
}
