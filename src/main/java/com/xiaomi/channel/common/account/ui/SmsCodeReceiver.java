/*
 * Passes each code delivered by the base SMS receiver to the activity through setPendingPhone,
 * where SetPhoneBindTask's polling loop reads it.
 */
package com.xiaomi.channel.common.account.ui;

class SmsCodeReceiver extends InputPhoneActivity.VerifcationCodeSmsReceiver {
    final SetPhoneBindTask task;

    SmsCodeReceiver(SetPhoneBindTask task) {
        this.task = task;
    }

    @Override
    public void onCodeReceived(String code) {
        this.task.activity.setPendingPhone(code);
    }
}
