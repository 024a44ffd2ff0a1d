/*
 * Checks the typed verification code against the new account's uuid on a background thread and
 * reports the outcome on the UI thread. On success it shows a toast, sets RESULT_OK (-1) and
 * finishes the activity; on failure it shows an invalid-code alert. It uses the progress dialog
 * created by VerifyCodeClickListener and reaches the activity through that listener.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class VerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
    final ProgressDialog dialog;
    final VerifyCodeClickListener listener;

    VerifyCodeTask(VerifyCodeClickListener listener, ProgressDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    protected Boolean verifyInBackground(Void[] params) {
        // The uuid comes from the static register container, so its new account must be set before
        // verification runs.
        return Boolean.valueOf(
                VerificationCodeActivity.checkCodeRedirect(
                        this.listener.activity.context,
                        CommonLoginLauncherActivity.registerContainer.newAccount.uuid,
                        this.listener.activity.codeInput.getText().toString()));
    }

    protected void onVerifyResult(Boolean result) {
        // A dismissed dialog means the user cancelled, so the result is ignored.
        if (!this.listener.activity.isFinishing() && this.dialog.isShowing()) {
            this.dialog.dismiss();
            if (result.booleanValue()) {
                Toast.makeText(this.listener.activity.context, this.listener.activity.context.getString(ResourceIds.verify_success), Toast.LENGTH_SHORT).show();
                this.listener.activity.setResult(-1);
                this.listener.activity.finish();
                return;
            }
            // A failed check keeps the activity open and shows an alert that the user closes with
            // OK.
            new AlertDialog.Builder(this.listener.activity.context).setMessage(ResourceIds.verification_code_invalid).setPositiveButton(ResourceIds.ok, null).create().show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return verifyInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onVerifyResult(result);
    }
}
