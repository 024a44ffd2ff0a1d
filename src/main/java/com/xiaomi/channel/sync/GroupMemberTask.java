/*
 * Runs a BigGroupApi request off the main thread with the stored name, password and session key,
 * shows a progress dialog while it works, and hands the Boolean outcome to the callback. The raw
 * AsyncTask hooks doInBackground and onPostExecute only cast and forward to runInBackground and
 * onResult.
 */
package com.xiaomi.channel.sync;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.ui.bigGroup.ICallBack;
import com.xiaomi.channel_mface.R;

class GroupMemberTask extends AsyncTask {
    private Activity activity;
    private ICallBack callback;
    private Dialog progressDialog;
    private String sessionKey;
    final private BigGroupApi api;
    private String userName;
    private String password;

    public GroupMemberTask(BigGroupApi api, String name, String pwd, String session, ICallBack callback, Activity activity)
    {
        this.api = api;
        this.userName = name;
        this.password = pwd;
        this.sessionKey = session;
        this.callback = callback;
        this.activity = activity;
    }

    protected Boolean runInBackground(Void[] params) {
        Boolean sucess = null;
        // Both name and password must be non-empty; otherwise no request is made and the callback
        // receives null rather than false.
        if (!TextUtils.isEmpty(this.userName) && !TextUtils.isEmpty(this.password))
            sucess = this.api.processRequestSimple(this.userName, this.password,this.sessionKey);
        return sucess;
    }

    protected void onPreExecute() {
        if (this.activity != null)
            this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getResources().getString(R.string.group_member_processing));
    }

    protected void onResult(Boolean result) {
        if (this.progressDialog != null)
            if (this.progressDialog.isShowing())
                this.progressDialog.cancel();
        // Dropping the activity reference once the dialog is closed keeps the finished task from
        // holding it.
        this.activity = null;
        if (this.callback != null)
            this.callback.onResult(result);
    }

    protected Object doInBackground(Object[] params) {
        return runInBackground((Void[])params);
    }

    protected void onPostExecute(Object aBoolean) {
        onResult((Boolean)aBoolean);
    }
}
