/*
 * Keeps the stored account and the server in step by combining AccountStorage with AccountApi.
 * refreshAccountSession logs in with the stored password hash and, when that yields no token,
 * replays a pending server password change. changePassword records a new password locally even
 * when the server cannot be reached. The stored old_pwd entry links the two: changePassword writes
 * it on failure, and refreshAccountSession clears it once a login or the replayed change succeeds.
 * A static helper also texts a bind key and device id to a carrier-dependent service number.
 */
package com.xiaomi.channel.account;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;

/**
 * Operations on the locally stored XiaoMi account.
 */
public class AccountSession {
    private AccountStorage storage;
    private final AccountApi accountApi;

    public AccountSession(Context context) {
        storage = new AccountStorage(context);
        accountApi = new AccountApi(context);
    }
    
    /**
     * Picks one of two fixed numbers, depending on what CommonUtils.isChinaMobile reports.
     */
    private static String getServiceNumber(Context context) {
        return CommonUtils.isChinaMobile(context) ? "106575000049" : "106900950049";
    }

    /**
     * Send a SMS message to our backyard service number.
     * @param context context
     * @param bindKey the bind key to encode
     */
    public static void sendBindSms(Context context, String bindKey) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // The body is bd, the bind key, a slash and the device id; for bind key k1 and device id
        // 123 it is bdk1/123.
        StringBuilder body = new StringBuilder(String.format("bd%s", bindKey));
        body.append("/");
        body.append(telephonyManager.getDeviceId());
        sendSms(context, getServiceNumber(context), body.toString());
    }

    /**
     * 发送短信.
     * @param context 上下文
     * @param number 发送短信的号码
     * @param body 短信的内容
     */
    private static void sendSms(Context context, String number, String body) {
        MyLog.info(String.format("Send SMS to %s", number));
        SmsManager sms = SmsManager.getDefault();
        // A SecurityException from sendTextMessage is logged and dropped, so the caller gets no
        // sign that nothing was sent.
        try {
            sms.sendTextMessage(number, null, body, null, null);
        } catch (SecurityException e) {
            MyLog.error(e);
        }
    }


    /**
     * Try to establish a XiaoMi account session on this device.
     * @return true if success, false otherwise
     * @throws IOException failed to get session
     */
    public boolean refreshAccountSession() throws AccountAuthException, AccountParseException, AccountException, IOException {
        // Requires a stored account. loginByHash throws NullPointerException if the username or
        // password is missing, and its auth and IO exceptions propagate.
        if (!storage.hasAccount()) {
            throw new IllegalStateException("no XMAccount found");
        }
        String username = storage.getString2(AccountStorage.USERNAME_KEY);
        String uuid = storage.getString2(AccountStorage.USER_ID_KEY);
        String newPassword = storage.getPassword();
        String oldPassword = storage.getString2(AccountStorage.OLD_PASSWORD_KEY);
        boolean success = false;
        TokenInfo credentials = accountApi.loginByHash(username, newPassword);
        // A token means the server accepts the stored password, so the pending old-password
        // entries are dropped and the tokens saved.
        if (credentials != null) {
            // login success with new password
            storage.saveString(AccountStorage.OLD_PASSWORD_KEY, null);
            storage.saveString(AccountStorage.OLD_PASSWORD_TEXT_KEY, null);
            storage.saveLoginResult(credentials);
            success = true;
        } else {
            // A null login leads to replaying the pending change from the stored old password,
            // with the old password text as source when present. No tokens are saved in this
            // branch.
            String oldPasswordText = storage.getString2(AccountStorage.OLD_PASSWORD_TEXT_KEY);
            int result;
            if(TextUtils.isEmpty(oldPasswordText)) {
                result = accountApi.changePassword(uuid, oldPassword, newPassword);
            } else {
                result = accountApi.changePasswordWithSource(uuid, oldPassword, newPassword, oldPasswordText);
            }
            if (result == AccountApi.RESULT_SUCCESS) {
                // Login success, clear old_pwd
                storage.saveString(AccountStorage.OLD_PASSWORD_KEY, null);
                storage.saveString(AccountStorage.OLD_PASSWORD_TEXT_KEY, null);
                success = true;
            }
        }
        return success;
    }
    
    /**
     * Change password stored locally and on backyard server.
     * @param oldPassword old password
     * @param newPassword new password
     * @return true if success, false otherwise
     */
    public boolean changePassword(String oldPassword, String newPassword) {
        if (!storage.hasAccount()) {
            throw new IllegalStateException("no XMAccount found");
        }

        boolean success;
        String uuid = storage.getString2(AccountStorage.USER_ID_KEY);
        // Three outcomes. Success stores the new password. A wrong old password changes nothing
        // and returns false. A network or parse failure still stores the new password, keeps the
        // old one for refreshAccountSession to replay, and also returns true.
        int result = accountApi.changePassword(uuid, oldPassword, newPassword);
        if (result == AccountApi.RESULT_SUCCESS) {
            storage.savePassword(newPassword);
            storage.saveString(AccountStorage.OLD_PASSWORD_TEXT_KEY, null);
            // reset runs after the storage writes, so an account rebuilt afterwards reads the new
            // password.
            XiaoMiAccount.reset();
            success = true;
        } else if (result == AccountApi.RESULT_WRONG_PASSWORD) {
            success = false;
        } else {
            // result == AccountApi.RESULT_FAILED
            storage.savePassword(newPassword);
            // 需要保存老的密码，待重新登录时校验
            storage.saveString(AccountStorage.OLD_PASSWORD_KEY, oldPassword);
            storage.saveString(AccountStorage.OLD_PASSWORD_TEXT_KEY, null);
            XiaoMiAccount.reset();
            success = true;
        }
        return success;
    }
}
