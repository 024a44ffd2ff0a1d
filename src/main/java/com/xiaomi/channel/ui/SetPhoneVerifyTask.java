/*
 * Binds a phone number to the account and tries to verify it from an incoming SMS. onPreExecute
 * registers an SMS receiver that writes codes into the activity. The background step may first
 * push the pending nickname, then requests the phone ticket, polls the activity for a code and
 * checks it. Along the way it publishes step numbers that onProgressUpdate stores in progressStep.
 * onPostExecute unregisters the receiver and dismisses the dialog. Based on serverResult and the
 * last step reached, it then shows an error dialog or toast, or finishes with a result code.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class SetPhoneVerifyTask extends AsyncTask {
    final String phone;
    final ProgressDialog progressDialog;
    final SetPhoneActivity activity;

    /**
     * Set in onPreExecute and cleared in showResult.
     */
    private InputPhoneActivity.VerifcationCodeSmsReceiver smsReceiver;
    /**
     * Holds the R value only when S is not "OK". It stays null after a success, an empty response,
     * or a JSON error.
     */
    private String serverResult;
    /**
     * Written on the UI thread by each publishProgress and read in showResult. The last step
     * published wins; a full run ends at 4, 5 or 6.
     */
    private int progressStep;

    private int STEP_SENDING = 1;
    private int STEP_SENT = 2;
    private int STEP_VERIFYING = 3;
    private int STEP_VERIFIED = 4;
    private int STEP_VERIFY_FAILED = 5;
    private int STEP_TIMEOUT = 6;
    /**
     * Number of one-second polls, so the task waits about ten seconds for the SMS code.
     */
    private int MAX_POLL_COUNT;

    SetPhoneVerifyTask(SetPhoneActivity activity, String phone, ProgressDialog progressDialog) {
        MAX_POLL_COUNT = 10;
        this.activity = activity;
        this.phone = phone;
        this.progressDialog = progressDialog;
    }

    protected Void requestVerification(Void... args) {
        // progressStep becomes 1, so an early return before the ticket succeeds leaves it below
        // STEP_SENT, and showResult shows the bind error toast.
        publishProgress(new Integer[]{Integer.valueOf(STEP_SENDING)});
        ChannelLauncherActivity.RegisterContainer container = ChannelLauncherActivity.registerContainer;
        // In the set-name flow the pending name goes out first. If that fails nothing else runs,
        // and on success registerContainer.account must already exist.
        if (activity.setNameFlow) {
            if (!SetNameActivity.sendNickUpdate(activity, activity.accountInfo.uuid, container.name, activity.accountInfo.sid, activity.accountInfo.tokenV3)) {
                return null;
            }
            container.account.nickname = container.name;
        }
        String serverResponse = UserBindHelper.sendPhoneTicket(activity, activity.accountInfo.uuid, activity.accountInfo.sid, activity.accountInfo.tokenV3, phone);
        if (!TextUtils.isEmpty(serverResponse)) {
            try {
                JSONObject json = new JSONObject(serverResponse);
                String status = json.getString("S");
                if ("OK".equalsIgnoreCase(status)) {
                    publishProgress(new Integer[]{Integer.valueOf(STEP_SENT)});
                    // Without SMS reception the run stops at STEP_SENT, and showResult then
                    // finishes with result 2.
                    if (CommonUtils.canReceiveSms(activity)) {
                        // Poll once a second for the code taken from the incoming SMS.
                        String verificationCode = null;
                        // pollCount equals the number of passes made. For example, a code found on
                        // the third pass leaves it at 3, below 10, so verification runs. If no
                        // code ever arrives, it reaches 10 and the timeout step is published.
                        int pollCount = 0;
                        for (int i = 0; i < MAX_POLL_COUNT; i++) {
                            pollCount = pollCount+1;
                            try {
                                // An interrupt ends only the current sleep, and polling goes on
                                // with the next pass.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {

                            }
                            // VerifyCodeSmsReceiverForTask stores the code in the activity through
                            // setVerifyCode.
                            verificationCode = activity.getVerifyCode();
                            if (!TextUtils.isEmpty(verificationCode)) {
                                break;
                            }
                        }
                        if (pollCount < MAX_POLL_COUNT) {
                            publishProgress(new Integer[]{Integer.valueOf(STEP_VERIFYING)});
                            // The check's outcome chooses between STEP_VERIFIED and
                            // STEP_VERIFY_FAILED.
                            boolean verified = VerificationCodeActivity.checkRedirectResult(activity, activity.accountInfo.uuid, verificationCode);
                            if (verified) {
                                publishProgress(new Integer[]{Integer.valueOf(STEP_VERIFIED)});
                            } else {
                                publishProgress(new Integer[]{Integer.valueOf(STEP_VERIFY_FAILED)});
                            }
                        } else {
                            publishProgress(new Integer[]{Integer.valueOf(STEP_TIMEOUT)});
                        }
                    }
                } else {
                    serverResult = json.getString("R");
                }
            } catch (JSONException e) {
                MyLog.error(e);
            }
        }
        return null;
    }

    public void showResult(Void result) {
        // The receiver is unregistered and the dialog dismissed before the finishing check, so
        // both happen even when the activity is closing.
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        progressDialog.dismiss();
        if (activity.isFinishing()) {
            return;
        }

        // "binded" (compared case-insensitively) and "25001" both show the already-bound dialog.
        if ("binded".equalsIgnoreCase(serverResult) || "25001".equalsIgnoreCase(serverResult)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.miliao)
                    .setMessage(R.string.phone_binded)
                    .setPositiveButton(R.string.ok_button, null)
                    .show();
        } else if ("phone_error".equals(serverResult)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.miliao)
                    .setMessage(R.string.phone_number_error)
                    .setPositiveButton(R.string.ok_button, null)
                    .show();
        } else if (!TextUtils.isEmpty(serverResult) || progressStep < STEP_SENT) {
            CommonUtils.showToast(activity.getString(R.string.bind_error), activity);
        } else {
            // Reached once the ticket was sent. The container receives the activity's countryIso
            // and SetPhoneActivity.lastPhoneNumber, not this task's phone field.
            ChannelLauncherActivity.RegisterContainer container = ChannelLauncherActivity.registerContainer;
            container.countryIso = activity.countryIso;
            container.phone = SetPhoneActivity.lastPhoneNumber;
            // Only STEP_VERIFIED finishes with RESULT_OK. Runs that ended sent, failed, timed out
            // or without SMS finish with result 2.
            if (progressStep != STEP_VERIFIED) {
                activity.setResult(2);
            } else {
                activity.setResult(-1);
            }
            activity.finish();
        }
    }

    protected void updateProgress(Integer... progress) {
        progressStep = progress[0];
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return requestVerification((Void[]) args);
    }

    @Override
    public void onPostExecute(Object result) {
        showResult((Void) result);
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so the receiver is registered
        // before polling begins.
        smsReceiver = new VerifyCodeSmsReceiverForTask(this);
        activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onProgressUpdate(final Object[] data) {
        updateProgress((Integer[]) data);
    }
}
