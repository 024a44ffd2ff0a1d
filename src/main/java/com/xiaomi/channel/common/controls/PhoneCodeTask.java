/*
 * Checks a verification code off the UI thread, then reports the outcome on it. doInBackground
 * passes the code and the signed-in user's id to VerificationCodeActivity.checkCodeRedirect.
 * onPostExecute reads the BindPhoneTask it was built with, which holds the screen and the parsed
 * number. On success it sets the screen's result before showing the dialog, so the result is
 * already in place when the dialog's listener acts on it.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.account.ui.VerificationCodeActivity;

/**
 * Gives the service the code that the phone was sent (BindPhoneTask): the right one binds the phone,
 * which the screen hands back as its result; after a wrong one the user may ask for a code again.
 */
class PhoneCodeTask extends AsyncTask<Void, Void, Boolean> {

    final BindPhoneTask task;
    final String code;

    PhoneCodeTask(BindPhoneTask task, String code) {
        this.task = task;
        this.code = code;
    }

    /**
     * Runs on a worker thread. The user id is read when the check runs, not when the task is
     * built.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return VerificationCodeActivity.checkCodeRedirect(task.owner.activity.activity,
                XiaoMiJID.getInstance(task.owner.activity.activity).getUserId(), code);
    }

    @Override
    protected void onPostExecute(Boolean bound) {
        // Only a successful check sets a result. After a failed one the screen's result stays
        // whatever it was before.
        if (bound) {
            Intent data = new Intent();
            // ret is 1 for a bound phone, and ext_type "PH" marks ext_id as a phone number.
            data.putExtra("ret", 1);
            // The caller gets the parsed full number, not the digits that were typed.
            data.putExtra("ext_id", task.fullPhone);
            data.putExtra("ext_type", "PH");
            task.owner.activity.setResult(Activity.RESULT_OK, data);
        }
        // The dialog is shown either way. Only its message and the bound flag given to the
        // listener differ.
        AlertDialog.Builder builder = new AlertDialog.Builder(task.owner.activity.activity);
        builder.setMessage(bound ? ResourceIds.bindPhoneSucceeded : ResourceIds.verification_code_invalid);
        // The screen closes on OK once the phone is bound.
        builder.setPositiveButton(ResourceIds.ok, new BindPhoneResultDialogListener(task, bound));
        builder.show();
    }
}
