/*
 * Passes each verification code the parent SMS receiver reports into the task's activity via
 * setVerifyCode, where SetPhoneVerifyTask's poll loop reads it.
 */
package com.xiaomi.channel.ui;

class VerifyCodeSmsReceiverForTask extends InputPhoneActivity.VerifcationCodeSmsReceiver {
    final SetPhoneVerifyTask task;

    VerifyCodeSmsReceiverForTask(SetPhoneVerifyTask verifyTask) {
        task = verifyTask;
    }

    @Override
    public void onCodeReceived(String code) {
        task.activity.setVerifyCode(code);
    }

}
