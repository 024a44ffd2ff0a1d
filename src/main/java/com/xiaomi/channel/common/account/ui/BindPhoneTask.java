/*
 * Asks the server to send a verification code to the phone held in the shared register container,
 * using the new account's uuid, sid and token. The request runs in doInBackground. Its raw
 * response is parsed on the UI thread in onPostExecute, which shows one toast for success and
 * another for failure.
 */
package com.xiaomi.channel.common.account.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

class BindPhoneTask extends AsyncTask<Void, Void, String> {
    final VerificationCodeActivity activity;

    BindPhoneTask(VerificationCodeActivity activity) {
        this.activity = activity;
    }

    protected String bindInBackground(Void[] params) {
        // Reads the static register container, so its new account and phone must be filled in
        // before the task runs.
        CommonLoginLauncherActivity.RegisterContainer registerContainer = CommonLoginLauncherActivity.registerContainer;
        return UserBindHelper.sendPhoneTicket(this.activity.context, registerContainer.newAccount.uuid,
                registerContainer.newAccount.sid, registerContainer.newAccount.token, registerContainer.phone);
    }

    protected void onBindResult(String result) {
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                // Success needs a JSON object whose "S" field equals "ok", ignoring case. A
                // missing "S" field throws, is logged and leaves success false.
                success = new JSONObject(result).getString("S").equalsIgnoreCase("ok");
                if (success) {
                    Toast.makeText(this.activity, ResourceIds.verification_code_sent, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        // One failure toast covers an empty response, unparsable JSON, a missing field and any
        // status other than ok.
        if (!success) {
            Toast.makeText(this.activity, ResourceIds.verification_code_send_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return bindInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onBindResult(result);
    }
}
