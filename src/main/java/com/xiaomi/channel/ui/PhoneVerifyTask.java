/*
 * Creates an account, then binds a phone number. It asks the server to send a code, waits for the
 * SMS receiver registered in onPreExecute to put that code into the activity, and checks it. Steps
 * published from the background thread are stored in progressStep on the UI thread. showResult
 * uses that step and errorMessage to choose a dialog, a toast, or finishing with a result code.
 * showResult also unregisters the receiver.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.xiaomi.channel.account.AccountCreateTask;
import com.xiaomi.channel.common.account.UserBindHelper;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneVerifyTask
  extends AccountCreateTask
{
  final InputPhoneActivity activity;
  private InputPhoneActivity.VerifcationCodeSmsReceiver smsReceiver;
  /**
   * The step values rise in order, and showResult compares them with >=, so any new step must keep
   * that order.
   */
  private int stepStart = 1;
  private int stepCodeSent = 2;
  private int stepVerifying = 3;
  private int stepVerified = 4;
  private int stepFailed = 5;
  private int stepTimeout = 6;
  /**
   * Number of one-second polls, so the wait is about ten seconds.
   */
  private int maxPollCount = 10;
  private int progressStep;
  final ProgressDialog progressDialog;
  final String verifyCode;
  
  PhoneVerifyTask(InputPhoneActivity activity, Context context, String account, String serviceId, String verifyCode, ProgressDialog progressDialog)
  {
    super(context, account, serviceId);
    this.activity = activity;
    this.verifyCode = verifyCode;
    this.progressDialog = progressDialog;
  }
  
  protected Void verifyInBackground(Void... params)
  {
    // Runs the parent's background work first. Everything below needs accountInfo, and nothing
    // more happens if it is null.
    super.doInBackground(params);
    if (this.accountInfo != null)
    {
      publishProgress(new Integer[] { Integer.valueOf(this.stepStart) });
      String response = UserBindHelper.sendPhoneTicket(this.activity, this.accountInfo.uuid, this.accountInfo.sid, this.accountInfo.tokenV3, this.verifyCode);
      if (!TextUtils.isEmpty(response)) {
        try
        {
          JSONObject responseJson = new JSONObject(response);
          // Any status other than "OK" stores the "R" field as errorMessage for showResult.
          if ("OK".equalsIgnoreCase(responseJson.getString("S")))
          {
            publishProgress(new Integer[] { Integer.valueOf(this.stepCodeSent) });
            // Without SMS reception the method returns with the step left at stepCodeSent, which
            // showResult treats as success with result code 2.
            if (CommonUtils.canReceiveSms(this.activity))
            {
              int i = 0;
              String code = null;
              int j;
              // poll once a second for the code delivered by the SMS receiver
              while (true)
              {
                // j runs one ahead of i. A code found on the k-th poll leaves j equal to k, and
                // ten polls without a code break out with j equal to 11.
                j = i + 1;
                if (i >= this.maxPollCount) {
                  break;
                }
                try
                {
                  // An interrupt only ends this wait early; the loop carries on.
                  Thread.sleep(1000L);
                }
                catch (InterruptedException e) {}
                code = this.activity.getVerificationCode();
                if (!TextUtils.isEmpty(code)) {
                  break;
                }
                i = j;
              }
              // Only j below maxPollCount moves on to checking the code; any other value publishes
              // stepTimeout.
              if (j < this.maxPollCount)
              {
                publishProgress(new Integer[] { Integer.valueOf(this.stepVerifying) });
                if (VerificationCodeActivity.checkRedirectResult(this.activity, this.accountInfo.uuid, code))
                {
                  publishProgress(new Integer[] { Integer.valueOf(this.stepVerified) });
                  return null;
                }
                publishProgress(new Integer[] { Integer.valueOf(this.stepFailed) });
                return null;
              }
              publishProgress(new Integer[] { Integer.valueOf(this.stepTimeout) });
              return null;
            }
          }
          else
          {
            this.errorMessage = responseJson.getString("R");
          }
        }
        catch (JSONException e)
        {
          // A malformed response is logged, and the method returns with the last step it
          // published.
          MyLog.error(e);
        }
      }
    }
    return null;
  }
  
  public void showResult(Void result)
  {
    // Unregistered here on the UI thread and then set to null, so it cannot be unregistered twice.
    if (this.smsReceiver != null)
    {
      this.activity.unregisterReceiver(this.smsReceiver);
      this.smsReceiver = null;
    }
    // Once the activity is finishing, no dialog, toast or result is shown.
    if (!this.activity.isFinishing())
    {
      this.progressDialog.dismiss();
      if (("binded".equalsIgnoreCase(this.errorMessage)) || ("25001".equalsIgnoreCase(this.errorMessage)) || ("25005".equalsIgnoreCase(this.errorMessage)))
      {
        new AlertDialog.Builder(this.activity).setTitle(R.string.miliao).setMessage(R.string.phone_binded).setPositiveButton(R.string.ok_button, null).show();
      }
      else if ("25004".equalsIgnoreCase(this.errorMessage))
      {
        new AlertDialog.Builder(this.activity).setTitle(R.string.miliao).setMessage(R.string.create_user_too_many_times).setPositiveButton(R.string.ok_button, null).show();
      }
      else if ((TextUtils.isEmpty(this.errorMessage)) && (this.accountInfo != null) && (this.progressStep >= this.stepCodeSent))
      {
        // Reached only with no error message, a non-null account and a step of stepCodeSent or
        // later.
        ChannelLauncherActivity.registerContainer.countryIso = this.activity.countryIso;
        ChannelLauncherActivity.registerContainer.phone = InputPhoneActivity.lastPhoneNumber;
        ChannelLauncherActivity.registerContainer.setAccount(this.accountInfo, this.startTime);
        // A verified step gives RESULT_OK (-1); a code that was sent but not verified gives 2.
        if (this.progressStep != this.stepVerified) {
          this.activity.setResult(2);
        } else {
          this.activity.setResult(-1);
        }
        this.activity.finish();
      }
      else
      {
        // Covers every other outcome, including a null account and an empty server response.
        CommonUtils.showToast(this.activity.getString(R.string.create_account_failed), this.activity);
      }
    }
  }
  
  protected void updateStep(Integer... values)
  {
    // Only the first value is read; this runs on the UI thread through onProgressUpdate.
    this.progressStep = values[0].intValue();
  }
  
  @Override
  protected Object doInBackground(Object[] params)
  {
    return verifyInBackground((Void[])params);
  }
  
  @Override
  public void onPostExecute(Object result)
  {
    showResult((Void)result);
  }
  
  @Override
  protected void onPreExecute()
  {
    this.smsReceiver = new PhoneSmsReceiver(this);
    // Registered before the background work starts, so an SMS that arrives during polling is
    // caught.
    this.activity.registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
  }
  
  @Override
  protected void onProgressUpdate(Object[] values)
  {
    updateStep((Integer[])values);
  }
}
