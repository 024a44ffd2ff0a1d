/*
 * Asks the server to send a code to a phone number (type 2) or an e-mail address (type 3). While
 * the request runs it shows a cancelable progress dialog, then maps the reply to one of four
 * results and shows each in an alert. The type picks both the query code passed to queryAccount
 * and the message resources; any other type throws IllegalArgumentException once a helper is
 * reached. Only the success alert closes the screen, through SendCodeDialogClickListener.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XMAccountHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class SendCodeTask extends AsyncTask<Void, Void, Integer> {
    final Context context;
    // 2: phone number, 3: e-mail address
    private final int type;
    private final String target;
    private ProgressDialog progressDialog;
    private XMAccountHelper accountHelper;
    /**
     * Result codes returned by sendCode and matched only in showResult.
     */
    private int RESULT_OK = 0;
    private int RESULT_NETWORK_ERROR = 1;
    private int RESULT_ERROR = 2;
    private int RESULT_ALREADY_REGISTERED = 3;

    public SendCodeTask(Context context, String target, int type) {
        this.context = context;
        this.target = target;
        this.type = type;
        accountHelper = new XMAccountHelper(context);
    }

    /**
     * This and the next two message helpers run on the UI thread from showResult; getTypeCode runs
     * in the background.
     */
    private int getAlreadyRegisteredMessage() {
        int message;
        switch (type) {
        case 2:
            message = ResourceIds.phoneAlreadyRegistered;
            break;
        case 3:
            message = ResourceIds.emailAlreadyRegistered;
            break;
        default:
            throw new IllegalArgumentException();
        }
        return message;
    }

    private int getErrorMessage() {
        int message;
        switch (type) {
        case 2:
            message = ResourceIds.phoneSendCodeError;
            break;
        case 3:
            message = ResourceIds.emailSendCodeError;
            break;
        default:
            throw new IllegalArgumentException();
        }
        return message;
    }

    private int getSuccessMessage() {
        int message;
        switch (type) {
        case 2:
            message = ResourceIds.phoneSendCodeSuccess;
            break;
        case 3:
            message = ResourceIds.emailSendCodeSuccess;
            break;
        default:
            throw new IllegalArgumentException();
        }
        return message;
    }

    /**
     * The query kind sent to queryAccount: PH for type 2, EM for type 3.
     */
    private String getTypeCode() {
        String typeCode;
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

    protected Integer sendCode(Void... params) {
        try {
            String response = accountHelper.queryAccount(target, getTypeCode(), null);
            // Mapping: S=OK gives RESULT_OK. S=Err gives RESULT_ALREADY_REGISTERED when R is 25002
            // and RESULT_ERROR for any other R. An empty body, any other status, an IOException or
            // a JSONException all give RESULT_NETWORK_ERROR.
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);
                String status = root.getString("S");
                if (status.equalsIgnoreCase("OK")) {
                    return RESULT_OK;
                }
                if (status.equalsIgnoreCase("Err")) {
                    // getString throws when R is missing, and the JSONException handler then
                    // returns RESULT_NETWORK_ERROR.
                    String error = root.getString("R");
                    if ("25002".equalsIgnoreCase(error)) {
                        return RESULT_ALREADY_REGISTERED;
                    }
                    return RESULT_ERROR;
                }
            }
            return RESULT_NETWORK_ERROR;
        } catch (IOException e) {
            return RESULT_NETWORK_ERROR;
        } catch (JSONException e) {
            return RESULT_NETWORK_ERROR;
        }
    }

    protected void showResult(Integer result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only the success alert gets a click listener; the other alerts just close and leave the
        // screen open for another try.
        if (RESULT_OK == result.intValue()) {
            new AlertDialog.Builder(context).setMessage(getSuccessMessage())
                    .setPositiveButton(ResourceIds.ok,
                            new SendCodeDialogClickListener(this))
                    .show();
        } else if (RESULT_ERROR == result.intValue()) {
            new AlertDialog.Builder(context).setMessage(getErrorMessage())
                    .setPositiveButton(ResourceIds.ok, null)
                    .show();
        } else if (RESULT_ALREADY_REGISTERED == result.intValue()) {
            new AlertDialog.Builder(context).setMessage(getAlreadyRegisteredMessage())
                    .setPositiveButton(ResourceIds.ok, null)
                    .show();
        } else {
            // RESULT_NETWORK_ERROR, and any unexpected value, share the sendCodeFailed message,
            // which does not depend on type.
            new AlertDialog.Builder(context).setMessage(ResourceIds.sendCodeFailed)
                    .setPositiveButton(ResourceIds.ok, null).show();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return sendCode(params);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, null, context.getString(ResourceIds.pleaseWait));
        progressDialog.setOnCancelListener(new SendCodeCancelListener(this));
        // ProgressDialog.show creates a non-cancelable dialog, so this call is what lets a back
        // press reach SendCodeCancelListener.
        progressDialog.setCancelable(true);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }
}
