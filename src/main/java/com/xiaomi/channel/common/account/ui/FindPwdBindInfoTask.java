/*
 * Looks up the accounts bound to the number typed on the password-recovery screen, then either
 * shows a failure toast or opens MiidBindInfoActivity with the result. onPreExecute shows a
 * progress dialog whose cancel aborts the task. doInBackground queries the server through the
 * activity's accountHelper and parses the bindings. onPostExecute dismisses the dialog and routes
 * on the result. The progressDialog field is the state shared between these UI-thread callbacks.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.BindInfo;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;

import org.json.JSONException;

class FindPwdBindInfoTask extends AsyncTask<Void, Void, BindInfo> {

    private final String phone;
    private ProgressDialog progressDialog;
    final FindPwdInputActivity activity;
    private final Context context;

    public FindPwdBindInfoTask(FindPwdInputActivity activity, Context context, String phone) {
        this.activity = activity;
        this.context = context;
        this.phone = phone;
    }

    /**
     * Returns null on an empty response, on an IOException (logged) and on a JSONException
     * (dropped), so the caller treats null as any kind of failure.
     */
    protected BindInfo queryBindInfo(Void... params) {
        try {
            BindInfo bindInfo = new BindInfo(phone);
            String response = activity.accountHelper.queryAccount(phone, "UID",
                    null);
            if (!TextUtils.isEmpty(response)) {
                // parseBindings fills the BindInfo that was created with the queried number.
                bindInfo.parseBindings(response);
                return bindInfo;
            }
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (JSONException e) {
        }
        return null;
    }

    protected void showBindInfo(BindInfo response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response == null) {
            Toast.makeText(context, ResourceIds.queryBindInfoFailed,
                    Toast.LENGTH_SHORT).show();
        } else {
            int count = response.getCount();
            // A reply that parses but holds zero bindings gets its own message instead of opening
            // the detail screen.
            if (count == 0) {
                Toast.makeText(context, ResourceIds.noBindInfo,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, MiidBindInfoActivity.class);
                intent.putExtra("bind_info", response);
                // Started for result, so the activity gets MiidBindInfoActivity's outcome back
                // under its requestCode.
                activity.startActivityForResult(intent, MiidBindInfoActivity.requestCode);
            }
        }
    }

    @Override
    protected BindInfo doInBackground(Void... params) {
        return queryBindInfo(params);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, null, context.getString(ResourceIds.pleaseWait));
        // Only a user cancel ends the task early; the dialog is otherwise dismissed in
        // showBindInfo.
        progressDialog.setOnCancelListener(new BindInfoCancelListener(this));
    }

    @Override
    protected void onPostExecute(BindInfo result) {
        showBindInfo(result);
    }
}
