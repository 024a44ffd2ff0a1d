/*
 * Passes each verification code the parent receiver reports to the activity, where the polling
 * task reads it.
 */
package com.xiaomi.channel.ui;

class PhoneSmsReceiver
  extends InputPhoneActivity.VerifcationCodeSmsReceiver
{
  final PhoneVerifyTask task;
  
  PhoneSmsReceiver(PhoneVerifyTask task)
  {
    this.task = task;
  }
  
  @Override
  public void onCodeReceived(String code)
  {
    this.task.activity.setVerificationCode(code);
  }
}
