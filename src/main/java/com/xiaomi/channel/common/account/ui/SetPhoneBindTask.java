/*
 * Binds a phone number to the current account. It may update the nickname first, then asks the
 * server to send a verification code, and, if the device can receive SMS, polls about once a
 * second for a captured code and verifies it. Each step published from the background thread is
 * recorded in progressState on the UI thread. onPostExecute combines that state with the server's
 * error code to choose an alert or to store the phone and finish the activity. An SMS receiver
 * registered in onPreExecute writes captured codes into the activity for the polling loop; it is
 * unregistered when the result is handled.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

class SetPhoneBindTask extends AsyncTask<Void, Integer, Void> {
    final String phone;
    /**
     * Server reason taken from the "R" field when the send request returns a status other than OK;
     * it stays null otherwise.
     */
    private String errorCode;
    /**
     * The step numbers are ordered, so comparing progressState with them shows how far the bind
     * got. For example, any value below stepSent means the code was never confirmed as sent.
     */
    private int stepSending = 1;
    private int stepSent = 2;
    private int stepVerifying = 3;
    private int stepVerified = 4;
    private int stepFailed = 5;
    private int stepTimeout = 6;
    /**
     * Last step published; it is 0 until the first progress update reaches the UI thread.
     */
    private int progressState;
    /**
     * Number of one-second polls before the wait for an SMS code ends.
     */
    private int maxRetries = 10;
    final ProgressDialog progressDialog;
    private InputPhoneActivity.VerifcationCodeSmsReceiver smsReceiver;
    final SetPhoneActivity activity;

    SetPhoneBindTask(SetPhoneActivity activity, String phone, ProgressDialog progressDialog) {
        this.activity = activity;
        this.phone = phone;
        this.progressDialog = progressDialog;
    }

    protected Void bindInBackground(Void[] params) {
        publishProgress(new Integer[]{
                Integer.valueOf(this.stepSending)
        });
        CommonLoginLauncherActivity.RegisterContainer registerContainer = CommonLoginLauncherActivity.registerContainer;
        // A failed nickname update ends the task before any code is requested. progressState then
        // stays at stepSending, which the result handler reports as a bind failure.
        if (this.activity.setName) {
            if (!SetNameActivity.updateNickname(this.activity, this.activity.account.uuid, registerContainer.name, this.activity.account.sid, this.activity.account.token)) {
                return null;
            }
            // The new nickname is copied into the register container's account only after the
            // server accepted it.
            registerContainer.newAccount.nickname = registerContainer.name;
        }
        String response = UserBindHelper.sendPhoneTicket(this.activity, this.activity.account.uuid, this.activity.account.sid, this.activity.account.token, this.phone);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                if ("OK".equalsIgnoreCase(object.getString("S"))) {
                    publishProgress(new Integer[]{
                            Integer.valueOf(this.stepSent)
                    });
                    // Without SMS reception the task stops at stepSent, which the result handler
                    // treats as sent but unverified.
                    if (CommonUtils.canReceiveSms(this.activity)) {
                        // Poll once a second for a code picked up from an incoming SMS.
                        int retries = 0;
                        String code = null;
                        int retries2;
                        // retries2 always runs one ahead of retries. A code found on poll k leaves
                        // retries2 equal to k, and using up every poll with maxRetries 10 leaves
                        // it at 11.
                        while (true) {
                            retries2 = retries + 1;
                            if (retries >= this.maxRetries) {
                                break;
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            // The SMS receiver stores a captured code in the activity, and this
                            // loop reads it back through getPendingPhone.
                            code = this.activity.getPendingPhone();
                            if (!TextUtils.isEmpty(code)) {
                                break;
                            }
                            retries = retries2;
                        }
                        // A value below maxRetries means a code was found. For example, a code on
                        // the third poll gives 3, which is below 10.
                        if (retries2 < this.maxRetries) {
                            publishProgress(new Integer[]{
                                    Integer.valueOf(this.stepVerifying)
                            });
                            // The captured code is checked against the account uuid, and the
                            // outcome is published as verified or failed.
                            if (VerificationCodeActivity.checkCodeRedirect(this.activity, this.activity.account.uuid, code)) {
                                publishProgress(new Integer[]{
                                        Integer.valueOf(this.stepVerified)
                                });
                            } else {
                                publishProgress(new Integer[]{
                                        Integer.valueOf(this.stepFailed)
                                });
                            }
                        } else {
                            publishProgress(new Integer[]{
                                    Integer.valueOf(this.stepTimeout)
                            });
                        }
                    }
                } else {
                    // A missing "R" field throws and is only logged, leaving errorCode null. The
                    // result handler still reports a failure because the step never reached
                    // stepSent.
                    this.errorCode = object.getString("R");
                }
            } catch (JSONException e2) {
                MyLog.logException(e2);
            }
        }
        return null;
    }

    public void handleBindResult(Void result) {
        // The receiver is unregistered and cleared first, even when the activity is finishing, so
        // it does not outlive the task.
        if (this.smsReceiver != null) {
            this.activity.unregisterReceiver(this.smsReceiver);
            this.smsReceiver = null;
        }
        this.progressDialog.dismiss();
        if (!this.activity.isFinishing()) {
            // Either "binded" or "25001" means the phone is already bound and gets its own
            // message. "phone_error" is compared case-sensitively, unlike those two.
            if ("binded".equalsIgnoreCase(this.errorCode) || "25001".equalsIgnoreCase(this.errorCode)) {
                new AlertDialog.Builder(this.activity).setTitle(ResourceIds.bind_phone_dialog_title).setMessage(ResourceIds.phone_already_bound).setPositiveButton(ResourceIds.ok, null).show();
            } else if ("phone_error".equals(this.errorCode)) {
                new AlertDialog.Builder(this.activity).setTitle(ResourceIds.bind_phone_dialog_title).setMessage(ResourceIds.phone_number_error).setPositiveButton(ResourceIds.ok, null).show();
            } else if (!TextUtils.isEmpty(this.errorCode) || this.progressState < this.stepSent) {
                CommonUtils.showAlert(this.activity.getString(ResourceIds.bind_phone_failed), this.activity);
            } else {
                CommonLoginLauncherActivity.RegisterContainer registerContainer = CommonLoginLauncherActivity.registerContainer;
                registerContainer.isoCode = this.activity.countryIso;
                registerContainer.phone = this.phone;
                // Reaching here means the code was sent. Only a verified code gives RESULT_OK
                // (-1); a timeout, a failed check or no SMS reception all give 2.
                if (this.progressState != this.stepVerified) {
                    this.activity.setResult(2);
                } else {
                    this.activity.setResult(-1);
                }
                this.activity.finish();
            }
        }
    }

    protected void onProgress(Integer... values) {
        // Only the first value is read, and each publish in this task carries exactly one step.
        this.progressState = values[0].intValue();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return bindInBackground(params);
    }

    @Override
    public void onPostExecute(Void result) {
        handleBindResult(result);
    }

    protected void onPreExecute() {
        // Registered for incoming SMS broadcasts before the background work starts, so a code that
        // arrives during polling is captured.
        this.smsReceiver = new SmsCodeReceiver(this);
        this.activity.registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }
}
