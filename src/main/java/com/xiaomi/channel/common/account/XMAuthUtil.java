/*
 * Coordinates account operations between local storage (XMAccountManager) and server calls
 * (XMAccountHelper). syncSession logs in with the stored credentials. When login fails, it retries
 * a pending password change, using the ticket stored under PREF_OLD_PWD. changePassword records
 * that pending state when the server result is neither 0 nor 1. A static helper sends a reset SMS,
 * built from a phone number and the telephony device id, to a gateway number chosen by
 * CommonUtils.
 */
package com.xiaomi.channel.common.account;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

public class XMAuthUtil {

    private XMAccountManager accountManager;
    private Context context;
    private final XMAccountHelper accountHelper;

    public XMAuthUtil(Context context) {
        this.context = context;
        accountManager = new XMAccountManager(context);
        accountHelper = new XMAccountHelper(context);
    }

    private static String getSmsGatewayNumber(Context context) {
        return CommonUtils.useFirstSmsGateway(context) ? "106000000001" : "106000000002";
    }

    public static void sendResetSms(Context context, String phoneNumber) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = telephonyManager.getDeviceId();
        // Builds "bd" + phone + "/" + device id; for example, phone "123" and device id "ABC" give
        // "bd123/ABC". A null device id is formatted as "null".
        String message = String.format("bd%s/%s", phoneNumber, deviceId);

        String gateway = getSmsGatewayNumber(context);
        sendSms(context, gateway, message);
    }

    private static void sendSms(Context context, String phone, String msg) {
        MyLog.info(String.format("Send SMS to %s; Body %s", phone, msg));

        SmsManager smsManager = SmsManager.getDefault();
        try {
            // No sent or delivery intents are passed, so the outcome is never reported. A
            // SecurityException, such as a missing SMS permission, is logged and swallowed.
            smsManager.sendTextMessage(phone, null, msg, null, null);
        } catch (SecurityException e) {
            MyLog.error(e);
        }
    }

    public boolean syncSession() {
        // Throws when the account preferences file is empty.
        if (!accountManager.hasAccount())
            throw new IllegalStateException("no XMAccount found");

        final String userName = accountManager.getValue(XMAccountManager.PREF_USERNAME);
        final String uuid = accountManager.getValue(XMAccountManager.PREF_USERID);
        final String newPassword = accountManager.getPassword();
        final String ticket = accountManager.getValue(XMAccountManager.PREF_OLD_PWD);

        // The Bundle cast selects the login overload that takes a Bundle.
        final LoginSession loginSession = accountHelper.login(userName, newPassword, (Bundle) null);
        if (loginSession != null) {
            // After a successful login the pending-change keys are removed before the new sid and
            // token are saved.
            accountManager.saveString(XMAccountManager.PREF_OLD_PWD, null);
            accountManager.saveString(XMAccountManager.PREF_OLD_PWD_TEXT, null);
            // 2.save sid, token
            accountManager.saveSession(loginSession);

        } else {
            // login failed: retry the pending password change
            String oldPwdText = accountManager.getValue(XMAccountManager.PREF_OLD_PWD_TEXT);

            // The variant with source is used only when an old-password text is stored. In both
            // variants the stored ticket is passed as the old password.
            final int r = TextUtils.isEmpty(oldPwdText) ? accountHelper.changePassword(uuid, ticket, newPassword) :
                    accountHelper.changePasswordWithSource(uuid, ticket, newPassword, oldPwdText);
            // A result of 0 clears the pending keys, but no new session is saved on this path.
            if (r == 0) {
                // password reset
                accountManager.saveString(XMAccountManager.PREF_OLD_PWD, null);
                accountManager.saveString(XMAccountManager.PREF_OLD_PWD_TEXT, null);
            } else {
                // failed
                return false;
            }
        }
        return true;
    }

    /**
     * Result 0 stores the new password. Result 1 returns false and leaves storage unchanged. Any
     * other result still stores the new password, and keeps the old one under PREF_OLD_PWD for
     * syncSession to retry. Throws when no account is stored.
     */
    public boolean changePassword(String oldPassword, String newPassword) {
        if (!accountManager.hasAccount())
            throw new IllegalStateException("no XMAccount found");

        final String uuid = accountManager.getValue(XMAccountManager.PREF_USERID);
        int r = accountHelper.changePassword(uuid, oldPassword, newPassword);
        if (r == 0) {
            // successful reset password

            // 1.change local password and save
            accountManager.setPassword(newPassword);
            // Removing the old-password text makes a later syncSession call use plain
            // changePassword rather than changePasswordWithSource.
            accountManager.saveString(XMAccountManager.PREF_OLD_PWD_TEXT, null);

            // 2.destory current JID instance
            XiaoMiJID.reset();
        } else if (r == 1) {
            return false;
        } else {
            // keep the old password so the change can be retried later
            accountManager.setPassword(newPassword);
            accountManager.saveString(XMAccountManager.PREF_OLD_PWD, oldPassword);
            accountManager.saveString(XMAccountManager.PREF_OLD_PWD_TEXT, null);
            // Dropping the cached JID makes the next getInstance call ask the provider again.
            XiaoMiJID.reset();
        }
        return true;
    }

}
