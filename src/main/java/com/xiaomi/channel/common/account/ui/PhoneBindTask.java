/*
 * Creates an account and then binds a phone number to it. It asks the server to send a ticket for
 * code, waits up to ten one-second polls for a verification code delivered by SMS, checks that
 * code, and reports the outcome on the phone screen. onPreExecute registers a PhoneSmsReceiver
 * that stores incoming codes on the activity, the background loop polls the activity for them, and
 * onBindFinished unregisters the receiver. Steps published from the background land in
 * progressStep on the UI thread, and the last step reached decides the result code.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.AccountCreationTask;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneBindTask extends AccountCreationTask<Void, Integer, Void> {
    private InputPhoneActivity.VerifcationCodeSmsReceiver smsReceiver;
    final InputPhoneActivity activity;
    final String code;
    final ProgressDialog progressDialog;
    /**
     * Step values published in order through onProgressUpdate; onBindFinished compares
     * progressStep against STEP_SENT and STEP_VERIFIED.
     */
    private int STEP_SENDING = 1;
    private int STEP_SENT = 2;
    private int STEP_WAITING = 3;
    private int STEP_VERIFIED = 4;
    private int STEP_VERIFY_FAILED = 5;
    private int STEP_TIMEOUT = 6;
    /**
     * Number of one-second polls for the SMS code, about ten seconds in all.
     */
    private int MAX_WAIT_COUNT = 10;
    /**
     * Last step seen on the UI thread; it stays 0 when the task stops before STEP_SENDING.
     */
    private int progressStep;

    PhoneBindTask(InputPhoneActivity activity, Context context, String uuid, String name,
            String code, ProgressDialog progressDialog) {
        super(context, uuid, name);
        this.activity = activity;
        this.code = code;
        this.progressDialog = progressDialog;
    }

    protected Void bindPhone(Void... params) {
        super.doInBackground(params);
        // A failed account creation ends the task before any phone request is made.
        if (account == null) {
            return null;
        }
        publishProgress(new Integer[] { Integer.valueOf(STEP_SENDING) });
        String response = UserBindHelper.sendPhoneTicket(activity, account.uuid, account.sid,
                account.token, code);
        // An empty response leaves progressStep at STEP_SENDING, below STEP_SENT, so
        // onBindFinished shows the generic failure.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            // Any S other than OK stores R as errorMessage, and onBindFinished matches it against
            // the known reasons.
            if ("OK".equalsIgnoreCase(json.getString("S"))) {
                publishProgress(new Integer[] { Integer.valueOf(STEP_SENT) });
                // Without SMS support the task stops at STEP_SENT; if errorMessage is empty,
                // onBindFinished keeps the account and finishes with result 2.
                if (CommonUtils.canReceiveSms(activity)) {
                    String verifyCode = null;
                    int count = 0;
                    // Poll once a second for the code delivered by SMS
                    while (count++ < MAX_WAIT_COUNT) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                        // The receiver stores codes on the activity, and this loop reads them from
                        // there, so both sides meet only through getVerifyCode and setVerifyCode.
                        verifyCode = activity.getVerifyCode();
                        if (!TextUtils.isEmpty(verifyCode)) {
                            break;
                        }
                    }
                    // count is incremented in the loop test, so a code found on the first poll
                    // leaves count at 1 and goes on to verification. Ten empty polls exit with
                    // count at 11 and report STEP_TIMEOUT.
                    if (count < MAX_WAIT_COUNT) {
                        publishProgress(new Integer[] { Integer.valueOf(STEP_WAITING) });
                        // The boolean from checkCodeRedirect picks STEP_VERIFIED or
                        // STEP_VERIFY_FAILED; either way the task returns normally.
                        if (VerificationCodeActivity.checkCodeRedirect(activity, account.uuid,
                                verifyCode)) {
                            publishProgress(new Integer[] { Integer.valueOf(STEP_VERIFIED) });
                        } else {
                            publishProgress(new Integer[] { Integer.valueOf(STEP_VERIFY_FAILED) });
                        }
                    } else {
                        publishProgress(new Integer[] { Integer.valueOf(STEP_TIMEOUT) });
                    }
                }
            } else {
                errorMessage = json.getString("R");
            }
        } catch (JSONException e) {
            // The exception is only logged, and progressStep stays at the last step that was
            // published.
            MyLog.logException(e);
        }
        return null;
    }

    public void onBindFinished(Void result) {
        // The field is cleared after unregistering, so a repeated call does not unregister the
        // same receiver again.
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            // Reasons are matched case-insensitively: binded, 25001 and 25005 share the
            // already-bound alert, and 25004 gets the rejected alert.
            if ("binded".equalsIgnoreCase(errorMessage)
                    || "25001".equalsIgnoreCase(errorMessage)
                    || "25005".equalsIgnoreCase(errorMessage)) {
                new AlertDialog.Builder(activity)
                        .setTitle(ResourceIds.bindPhoneErrorTitle)
                        .setMessage(ResourceIds.phoneAlreadyBound)
                        .setPositiveButton(ResourceIds.ok, null).show();
            } else if ("25004".equalsIgnoreCase(errorMessage)) {
                new AlertDialog.Builder(activity)
                        .setTitle(ResourceIds.bindPhoneErrorTitle)
                        .setMessage(ResourceIds.requestRejected)
                        .setPositiveButton(ResourceIds.ok, null).show();
            } else if (!TextUtils.isEmpty(errorMessage) || null == account || progressStep < STEP_SENT) {
                CommonUtils.showMessage(
                        activity.getString(ResourceIds.createAccountFailed), activity);
            } else {
                // This point is only reached once the ticket was sent: the country, code and new
                // account are stored in registerContainer together.
                CommonLoginLauncherActivity.registerContainer.isoCode = activity.countryIso;
                CommonLoginLauncherActivity.registerContainer.phone = code;
                CommonLoginLauncherActivity.registerContainer.setNewAccount(account,
                        sessionAge);
                // STEP_VERIFIED finishes with -1, Activity.RESULT_OK. STEP_SENT, STEP_WAITING,
                // STEP_VERIFY_FAILED and STEP_TIMEOUT all finish with 2.
                if (progressStep != STEP_VERIFIED) {
                    activity.setResult(2);
                } else {
                    activity.setResult(-1);
                }
                activity.finish();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return bindPhone(params);
    }

    @Override
    public void onPostExecute(Void result) {
        onBindFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // Registered before doInBackground starts, so a code that arrives while the loop is
        // polling still reaches the activity.
        smsReceiver = new PhoneSmsReceiver(this);
        activity.registerReceiver(smsReceiver, new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each publish carries a single step, so only the first value is read.
        progressStep = values[0];
    }
}
