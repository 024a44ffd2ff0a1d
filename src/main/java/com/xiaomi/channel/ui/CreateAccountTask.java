/*
 * Creates an account from a name on a background thread through AccountCreateTask. On the UI
 * thread it then dismisses the progress dialog and either shows a failure toast or hands the new
 * account to the launcher's register container and closes InputNameActivity with result code 3.
 * doInBackground and onPostExecute only forward to runInBackground and handleResult.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.xiaomi.channel.account.AccountCreateTask;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class CreateAccountTask extends AccountCreateTask<Void, Void, Void> {
    final InputNameActivity activity;
    final ProgressDialog    dialog;

    CreateAccountTask(InputNameActivity activity, Context context, String name, String serviceToken,
            ProgressDialog dialog) {
        super(context, name, serviceToken);
        this.activity = activity;
        this.dialog = dialog;
    }

    protected Void runInBackground(Void... params) {
        // The parent's doInBackground performs the creation and leaves its outcome in accountInfo
        // and errorMessage, which handleResult reads.
        super.doInBackground(params);
        return null;
    }

    public void handleResult(Void result) {
        // If the activity is finishing, returns before the dialog or any toast is touched.
        if (activity.isFinishing()) 
            return;
        dialog.dismiss();
        // A missing account picks the toast: error "25004" shows the too-many-times message and
        // every other case shows the generic failure message.
        if (accountInfo == null) {
            if ("25004".equalsIgnoreCase(errorMessage)) {
                CommonUtils.showToast(activity.getString(R.string.create_user_too_many_times), activity);
            } else {
                CommonUtils.showToast(activity.getString(R.string.create_account_failed), activity);
            }
        } else {
            ChannelLauncherActivity.registerContainer.setAccount(accountInfo, startTime);
            activity.setResult(3);
            activity.finish();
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
