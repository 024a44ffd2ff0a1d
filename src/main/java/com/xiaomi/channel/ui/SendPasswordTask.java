/*
 * Asks the account service to send a password to a phone number or email and reports the outcome
 * in a dialog. The bind type picks the request code ("PH" for 2, "EM" for 3) and each message
 * text. The server reply is reduced in the background to one of four result codes. showResult
 * turns that code into a dialog, and only the success dialog finishes the activity. The progress
 * dialog shown first can be cancelled, which cancels the task.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class SendPasswordTask extends AsyncTask {

    /**
     * Result codes set in the constructor: 0 ok, 1 error, 2 unbound, 3 not secret. requestPassword
     * returns them and showResult compares against them.
     */
    private int resultError;
    private int resultNotSecret;
    private int resultOk;
    private int resultUnbound;
    private final String account;

    /**
     * Package-visible so FinishActivityListener can cast it to an Activity and finish it.
     */
    final Context context;

    private ProgressDialog progressDialog;
    private AccountApi passwordService;
    private final int type;

    public SendPasswordTask(Context context, String account, int bindType) {
        resultError = 1;
        resultOk = 0;
        resultNotSecret = 3;
        resultUnbound = 2;
        this.context = context;
        this.account = account;
        type = bindType;
        passwordService = new AccountApi(context);
    }

    /**
     * This helper, the two below and typeCode switch on type in the same way: 2 gives the phone
     * variant, 3 the email variant, and any other value throws IllegalArgumentException.
     */
    private int notSecretMessageRes() {
        int messageRes = 0;
        switch (type) {
            case 2:
                messageRes = R.string.phone_not_for_secret;
                break;

            case 3:
                messageRes = R.string.email_not_for_secret;
                break;

            default:
                throw new IllegalArgumentException();
        }
        return messageRes;
    }

    private int unboundMessageRes() {
        int unboundMessageRes = 0;
        switch (type) {
            case 2:
                unboundMessageRes = R.string.phone_unbinded;
                break;

            case 3:
                unboundMessageRes = R.string.email_unbinded;
                break;

            default:
                throw new IllegalArgumentException();
        }
        return unboundMessageRes;
    }

    private int sendMessageRes() {
        int sendMessageRes = 0;
        switch (type) {
            case 2:
                sendMessageRes = R.string.send_pwd_by_sms;
                break;

            case 3:
                sendMessageRes = R.string.send_pwd_by_email;
                break;

            default:
                throw new IllegalArgumentException();
        }
        return sendMessageRes;
    }

    /**
     * An "S" of OK in any case gives resultOk. "Err" gives resultNotSecret when "R" is "25002" and
     * resultUnbound for any other reason. An empty reply, another status, a missing key, bad JSON
     * or an IOException all give resultError.
     */
    protected Integer requestPassword(Void[] params) {
        String response;
        try {
            response = passwordService.fetchWithIdAndType(account, typeCode(), null);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonResponse = new JSONObject(response);
                String status = jsonResponse.getString("S");
                if (status.equalsIgnoreCase("OK")) {
                    return resultOk;
                } else if (status.equalsIgnoreCase("Err")) {
                    String reason = jsonResponse.getString("R");
                    // For {"S":"Err","R":"25002"} this returns 3, while any other "R" with status
                    // Err returns 2.
                    return "25002".equalsIgnoreCase(reason) ? Integer.valueOf(resultNotSecret) : Integer
                            .valueOf(resultUnbound);
                }
            }
        } catch (IOException ioexception) {
            return resultError;
        } catch (JSONException jsonexception) {
            return resultError;
        }
        return resultError;
    }

    protected void showResult(Integer result) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Only the success dialog attaches a button listener, and that listener finishes the
        // activity. The other outcomes leave the user on the input screen.
        if (resultOk == result.intValue()) {
            (new AlertDialog.Builder(context)).setMessage(sendMessageRes()).setPositiveButton(R.string.ok_button,
                    new FinishActivityListener(this)).show();
        } else if (resultUnbound == result.intValue()) {
            (new AlertDialog.Builder(context)).setMessage(unboundMessageRes())
                    .setPositiveButton(R.string.ok_button, null).show();
        } else if (resultNotSecret == result.intValue()) {
            (new AlertDialog.Builder(context)).setMessage(notSecretMessageRes())
                    .setPositiveButton(R.string.ok_button, null).show();
        } else {
            (new AlertDialog.Builder(context)).setMessage(R.string.request_failed)
                    .setPositiveButton(R.string.ok_button, null).show();
        }
    }

    private String typeCode() {
        String typeCode = null;
        switch (type) {
            case 2:
                typeCode = "PH";
                break;

            case 3:
                typeCode = "EM";
                break;

            default:
                throw new IllegalArgumentException();
        }
        return typeCode;
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        return requestPassword((Void[]) objs);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.requesting));
        progressDialog
                .setOnCancelListener(new CancelTaskListener(this));
        // Cancelable lets the back key cancel the dialog, which fires CancelTaskListener. A
        // cancelled AsyncTask skips onPostExecute, so showResult does not run.
        progressDialog.setCancelable(true);

    }

}
