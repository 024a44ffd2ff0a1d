/*
 * Forwards each code the receiver reports to the owning task's activity through setVerifyCode,
 * where PhoneBindTask's polling loop reads it.
 */
package com.xiaomi.channel.common.account.ui;

class PhoneSmsReceiver extends InputPhoneActivity.VerifcationCodeSmsReceiver {
    final PhoneBindTask owner;

    PhoneSmsReceiver(PhoneBindTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCodeReceived(String verifcationCode) {
        owner.activity.setVerifyCode(verifcationCode);
    }
}
