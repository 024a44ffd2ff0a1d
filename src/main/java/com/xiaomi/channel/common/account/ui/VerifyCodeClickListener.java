/*
 * Checks that a verification code was typed, then shows a cancelable progress dialog and starts a
 * VerifyCodeTask that shares that dialog.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;

class VerifyCodeClickListener implements View.OnClickListener {
    final VerificationCodeActivity activity;

    VerifyCodeClickListener(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Input made only of whitespace counts as empty and stops here with a toast, before any
        // dialog or task is created.
        if (this.activity.codeInput.getText().toString().trim().equals("")) {
            Toast.makeText(this.activity.context, this.activity.getString(ResourceIds.verification_code_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressDialog dialog = ProgressDialog.show(this.activity.context, null, this.activity.getResources().getText(ResourceIds.verifying));
        // Cancelable, and VerifyCodeTask treats a dialog that is no longer showing as a cancel and
        // ignores the result.
        dialog.setCancelable(true);
        new VerifyCodeTask(this, dialog).execute(new Void[0]);
    }
}
