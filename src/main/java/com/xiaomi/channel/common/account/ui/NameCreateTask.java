/*
 * Creates an account for the given uuid and name through the superclass's background work, then
 * reports the outcome on the name screen. On success the account and sessionAge go into
 * CommonLoginLauncherActivity.registerContainer and the activity finishes with result 3. On
 * failure a message is shown and the screen stays open.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.AccountCreationTask;
import com.xiaomi.channel.common.utils.CommonUtils;

class NameCreateTask extends AccountCreationTask<Void, Void, Void> {

    final ProgressDialog progressDialog;
    final InputNameActivity activity;

    NameCreateTask(InputNameActivity activity, Context context, String uuid, String name,
            ProgressDialog progressDialog) {
        super(context, uuid, name);
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    protected Void createAccount(Void... params) {
        // onAccountCreated then reads the inherited account, errorMessage and sessionAge fields.
        super.doInBackground(params);
        return null;
    }

    public void onAccountCreated(Void result) {
        // Nothing is done once the activity is finishing, including the dialog dismissal.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            if (null == account) {
                // Reason 25004 gets the request-rejected message. Any other failure, including a
                // null errorMessage, gets the generic one.
                if ("25004".equalsIgnoreCase(errorMessage)) {
                    CommonUtils.showMessage(
                            activity.getString(ResourceIds.requestRejected), activity);
                } else {
                    CommonUtils.showMessage(
                            activity.getString(ResourceIds.createAccountFailed), activity);
                }
            } else {
                CommonLoginLauncherActivity.registerContainer.setNewAccount(
                        account, sessionAge);
                activity.setResult(3);
                activity.finish();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return createAccount(params);
    }

    @Override
    public void onPostExecute(Void result) {
        onAccountCreated(result);
    }
}
