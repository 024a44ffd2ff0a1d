/*
 * Saves a new nickname in the background for SetNameActivity. The background step sends the nick
 * update using the account's uuid, sid and tokenV3. On success it stores a fresh AccountInfo in
 * the shared registerContainer, carrying the new name and the same tokens. The UI step dismisses
 * the progress dialog and either shows an "update failed" toast or finishes with result 3.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class SetNameSaveTask extends AsyncTask {
    final String name;
    final SetNameActivity activity;
    final ProgressDialog progressDialog;

    SetNameSaveTask(SetNameActivity activity, String name, ProgressDialog progressDialog) {
        this.activity = activity;
        this.name = name;
        this.progressDialog = progressDialog;
    }

    protected Boolean saveInBackground(Void... params) {
        // A failed update returns early, so registerContainer.account keeps its earlier value.
        if(!SetNameActivity.sendNickUpdate(activity, activity.accountInfo.uuid, name, activity.accountInfo.sid, activity.accountInfo.tokenV3))
                return false;
        // The account is rebuilt with the new name and its tokens copied over, and
        // activity.accountInfo is left as it was.
        AccountInfo account = new AccountInfo(activity.accountInfo.username, activity.accountInfo.password, activity.accountInfo.uuid, name, null, null);
        account.setTokens(activity.accountInfo.sid, activity.accountInfo.passToken, activity.accountInfo.serviceToken, activity.accountInfo.tokenV3, activity.accountInfo.pecurity, activity.accountInfo.security);
        ChannelLauncherActivity.registerContainer.account = account;
        return true;
    }

    public void showResult(Boolean response) {
        // When the activity is already finishing, the dialog is not dismissed and no result is
        // set.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        if (!response) {
            CommonUtils.showToast(activity.getString(R.string.update_failed), activity);
        } else {
            activity.setResult(3);
            activity.finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveInBackground((Void[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        showResult((Boolean) result);
    }
}
