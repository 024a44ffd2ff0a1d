/*
 * Stores the account in the private SharedPreferences file "account", one key per field, and
 * rebuilds an XMAccount from it. Every method opens the same file, and each write commits
 * synchronously, so later reads see it at once. saveAccount writes the full record. saveSession,
 * saveString and clearCredentials change smaller subsets. loadAccount also repairs the device id:
 * when the stored id is missing or fails isDeviceIdValid, it generates a new one and saves it
 * before building the account. hasAccount and loadAccount both treat any stored key as an existing
 * account.
 */
package com.xiaomi.channel.common.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;

public class XMAccountManager {

    public static final String PREF_NEW = "new";

    public static final String PREF_RESET = "reset";

    public static final String PREF_SID = "xm_sid";

    /**
     * Holds XMAccount.extraInfo, which loadAccount checks and may replace.
     */
    public static final String PREF_DEVICE_ID = "xm_device_id";

    public static final String PREF_NEW_PWD = "new_pwd";

    /**
     * Holds XMAccount.ticket, not a password field; saveAccount and loadAccount map the two.
     */
    public static final String PREF_OLD_PWD = "old_pwd";

    /**
     * Holds XMAccount.extraInfo2.
     */
    public static final String PREF_OLD_PWD_TEXT = "old_pwd_text";

    public static final String PREF_USERNAME = "username";

    public static final String PREF_PASSWORD = "password";

    public static final String PREF_NICKNAME = "nickname";

    public static final String PREF_TOKEN = "token";

    public static final String PREF_ANONYMOUS = "anonymous";

    public static final String PREF_USERID = "userid";

    /**
     * The application context is kept, so the manager never holds on to an Activity.
     */
    private Context appContext;

 
    public static final String PREFS_NAME = "account";


    public XMAccountManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns null when the key is absent. For a key stored as an int, such as PREF_RESET,
     * SharedPreferences.getString throws ClassCastException.
     */
    public String getValue(String key) {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public void saveSession(LoginSession loginSession) {
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PREF_SID, loginSession.sid);
        editor.putString(PREF_TOKEN, loginSession.token);
        editor.commit();
        // Runs after the commit and passes the session's time difference on to CommonApplication.
        CommonApplication.setServerOffset(appContext, loginSession.timeDiff);
    }

    public void saveAccount(XMAccount account) {
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PREF_PASSWORD, account.password);
        editor.putString(PREF_USERNAME, account.username);
        editor.putString(PREF_NICKNAME, account.nickname);
        editor.putString(PREF_USERID, account.uuid);

        // Empty or null ticket and extraInfo2 values are skipped, so a value stored earlier under
        // these keys survives.
        if (!TextUtils.isEmpty(account.extraInfo2)) {
            editor.putString(PREF_OLD_PWD_TEXT, account.extraInfo2);
        }

        if (!TextUtils.isEmpty(account.ticket)) {
            editor.putString(PREF_OLD_PWD, account.ticket);
        }

        editor.putString(PREF_DEVICE_ID, account.extraInfo);

        editor.putString(PREF_SID, account.sid);
        editor.putString(PREF_TOKEN, account.token);

        editor.putInt(PREF_RESET, account.reset);
        editor.putInt(PREF_NEW, account.isNew);

        editor.commit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveString(String key, String value) {
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null value removes the key, so a later getValue returns null through its default.
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value);
        editor.commit();
    }

    /**
     * 本地是否保存了已有账户信息
     */
    public boolean hasAccount() {
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // True once any key exists, even a single key written by saveInt or saveString, not only
        // after saveAccount.
        return !settings.getAll().isEmpty();
    }

    public void clearAll() {
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public void setPassword(String newPassword) {
        saveString(PREF_PASSWORD, newPassword);
    }

    /**
     * Clears the password, sid, token and ticket but keeps the username, user id, nickname, device
     * id and old-password text, so hasAccount stays true afterwards.
     */
    public void clearCredentials() {
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(PREF_PASSWORD);
        editor.remove(PREF_SID);
        editor.remove(PREF_TOKEN);
        editor.remove(PREF_OLD_PWD);

        editor.commit();
    }

    public boolean isDeviceIdValid(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }

        // On a Xiaomi device only ids starting with "xm" pass, so an "an" id from generateDeviceId
        // is replaced on the next loadAccount. On other devices any non-empty id passes.
        if (CommonUtils.isXiaomiDevice()) {
            return deviceId.startsWith("xm");
        } else {
            return true;
        }
    }

    public String getPassword() {
        return getValue(PREF_PASSWORD);
    }

    public void setNickname(String newName) {
        if (!hasAccount())
            throw new IllegalStateException("no XMAccount found");
        saveString(PREF_NICKNAME, newName);
    }

    public XMAccount loadAccount() {
        XMAccount account = null;
        SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty file yields null.
        if (!settings.getAll().isEmpty()) {
            String userName = settings.getString(PREF_USERNAME, null);
            String password = settings.getString(PREF_PASSWORD, null);
            String nickName = settings.getString(PREF_NICKNAME, null);
            String uid = settings.getString(PREF_USERID, null);
            String oldPwd = settings.getString(PREF_OLD_PWD, null);


            String deviceId = settings.getString(PREF_DEVICE_ID, null);
            String oldPwdText = settings.getString(PREF_OLD_PWD_TEXT, null);

            // The new id is saved before the account is built, so the next load reuses it.
            if (TextUtils.isEmpty(deviceId) || !isDeviceIdValid(deviceId)) {
                deviceId = generateDeviceId();
                saveString(PREF_DEVICE_ID, deviceId);
            }

            String sid = settings.getString(PREF_SID, null);
            String token = settings.getString(PREF_TOKEN, null);

            account = new XMAccount(userName, password, uid, nickName, deviceId, oldPwdText);
            if (!TextUtils.isEmpty(oldPwd)) {
                account.setTicket(oldPwd);
            }
            account.setSession(sid, token);

            // Defaults when the keys are missing: reset count 1 and new flag 0.
            int resetCount = settings.getInt(PREF_RESET, 1);
            int isNew = settings.getInt(PREF_NEW, 0);
            account.setStatus(resetCount, isNew);
        }
        return account;
    }

    public String generateDeviceId() {
        // The prefix is chosen by the same device check that isDeviceIdValid uses, so a freshly
        // generated id always passes it.
        if (CommonUtils.isXiaomiDevice()) {
            return "xm" + CommonUtils.getRandomString(6);
        } else {
            return "an" + CommonUtils.getRandomString(6);
        }

    }
}
