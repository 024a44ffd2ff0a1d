/*
 * Requests a new phone verification code in the background for the account and phone held in
 * ChannelLauncherActivity.registerContainer, then shows a toast with the outcome. That shared
 * container must be filled before the task runs, because requestCode reads it off the UI thread.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class VerificationRequestTask extends AsyncTask<Void, Integer, String> {
    final VerificationCodeActivity activity;

    VerificationRequestTask(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    protected String requestCode(Void... params) {
        AccountInfo accountInfo = ChannelLauncherActivity.registerContainer.account;
        return UserBindHelper.sendPhoneTicket(activity.context, accountInfo.uuid, accountInfo.sid,
                accountInfo.tokenV3, ChannelLauncherActivity.registerContainer.phone);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return requestCode(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        showRequestResult(result);
    }

    /**
     * Success needs a non-empty JSON reply whose S field equals ok, ignoring case. An empty reply,
     * unparsable JSON, a missing S or any other status all end in the single failure toast.
     */
    protected void showRequestResult(String result) {
        boolean succ = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                String stat = obj.getString("S");
                if (stat.equalsIgnoreCase("ok")) {
                    succ = true;
                    Toast.makeText(activity, R.string.verification_code_requested,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        if (!succ) {
            Toast.makeText(activity, R.string.verification_code_request_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
