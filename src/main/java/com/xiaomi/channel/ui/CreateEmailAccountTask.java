/*
 * Creates an account with a nickname and then binds the email and password to it, both on a
 * background thread. A failed binding clears accountInfo, so success needs both steps. On success
 * the account goes to the launcher's register container and InputNameEmailActivity finishes with
 * result code 2; otherwise the error code picks one of three toasts.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.account.AccountCreateTask;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class CreateEmailAccountTask extends AccountCreateTask<Void, Void, Void> {

    final InputNameEmailActivity activity;
    final String             email;
    final String             password;
    final ProgressDialog     dialog;

    CreateEmailAccountTask(InputNameEmailActivity activity, Context context, String nickName, String serviceToken,
            String email, String password, ProgressDialog dialog) {
        super(context, nickName, serviceToken);
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.dialog = dialog;
    }

    protected Void runInBackground(Void... params) {
        super.doInBackground(params);
        // Runs only after the parent's creation produced an account; a false return from
        // updateAccount nulls accountInfo, so handleResult treats the whole attempt as failed.
        if (accountInfo != null && !InputNameEmailActivity.updateAccount(activity, accountInfo, email, password)) {
            accountInfo = null;
        }
        return null;
    }

    public void handleResult(Void result) {
        if (activity.isFinishing())
            return;
        dialog.dismiss();
        // Success needs an empty errorMessage and an account. The literal is the receiver in each
        // comparison, so a null errorMessage simply fails every match and falls to the generic
        // toast.
        if (TextUtils.isEmpty(errorMessage) && accountInfo != null) {
            ChannelLauncherActivity.registerContainer.setAccount(accountInfo, startTime);
            activity.setResult(2);
            activity.finish();
        } else if ("25004".equalsIgnoreCase(errorMessage)) {
            CommonUtils.showToast(activity.getString(R.string.create_user_too_many_times), activity);
        } else if ("binded".equalsIgnoreCase(errorMessage) ||
                "25001".equalsIgnoreCase(errorMessage) ||
                "25005".equalsIgnoreCase(errorMessage)) {
            CommonUtils.showToast(activity.getString(R.string.email_binded), activity);
        } else {
            CommonUtils.showToast(activity.getString(R.string.create_account_failed), activity);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground(params);
    }

    @Override
    public void onPostExecute(Void result) {
        handleResult(result);
    }
}
