/*
 * Saves a nickname on a worker thread for SetNameActivity. There is no onPreExecute, so the caller
 * must show the progress dialog and pass it in. saveName calls SetNameActivity.updateNickname with
 * the account's uuid, sid and token. onSaveNameResult dismisses the dialog, then shows a failure
 * message or finishes with result 3.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel_mface.R;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.utils.CommonUtils;

class SetNameTask extends AsyncTask<Void, Void, Boolean>{
    final SetNameActivity setNameActivity;
    final String name; 
    final ProgressDialog progressDialog;
    
    SetNameTask(SetNameActivity setNameActivity, String name, ProgressDialog progressDialog) {
        this.setNameActivity = setNameActivity;
        this.name = name;
        this.progressDialog = progressDialog;
    }

    protected Boolean saveName(Void... params) {

        if (SetNameActivity.updateNickname(this.setNameActivity, this.setNameActivity.account.uuid, 
                this.name, this.setNameActivity.account.sid, this.setNameActivity.account.token)){
            // On success the shared newAccount is replaced by a copy with the new name and the
            // same username, password, uuid and session, so later screens read the updated
            // nickname.
            XMAccount account = new XMAccount(
                    this.setNameActivity.account.username, 
                    this.setNameActivity.account.password,
                    this.setNameActivity.account.uuid, 
                    this.name, null, null);
            account.setSession(this.setNameActivity.account.sid, this.setNameActivity.account.token);
            CommonLoginLauncherActivity.registerContainer.newAccount = account;
            return true;
        } else {
            return false;
        }
    }

    public void onSaveNameResult(Boolean succeed) {
        // Once the activity is finishing nothing is done, and the passed-in dialog is left alone.
        if (!this.setNameActivity.isFinishing()) {
            progressDialog.dismiss();
            if (!succeed){
                CommonUtils.showMessage(this.setNameActivity.getString(R.string.set_name_failed), this.setNameActivity);
            } else {
                this.setNameActivity.setResult(3);
                this.setNameActivity.finish();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveName(params);
    }

    @Override
    public void onPostExecute(Boolean result) {
        onSaveNameResult(result);
    }
}
