/*
 * Keeps the account, its tokens and pending password-change entries in the private account
 * SharedPreferences file, committing every write synchronously. The presence of any key counts as
 * having an account. loadAccount turns the entries back into an AccountInfo, generating and saving
 * a device id when the stored one is missing or invalid. saveAccountInfo and loadAccount share one
 * mapping of AccountInfo fields to keys: avatarUrl holds the device id, remark the old password
 * text and extraInfo the old password.
 */
package com.xiaomi.channel.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.Map;

/**
 * Persistent storage of the XiaoMi account in shared preferences.
 */
public class AccountStorage {

    /**
     * Key names in the account file; AccountSession and XiaoMiAccount read and write through these
     * constants.
     */
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String ANONYMOUS_KEY = "anonymous";
    public static final String USER_ID_KEY = "userid";
    public static final String NICKNAME_KEY = "nickname";
    public static final String TOKEN_KEY = "token";
    public static final String OLD_PASSWORD_KEY = "old_pwd";
    public static final String OLD_PASSWORD_TEXT_KEY = "old_pwd_text";
    public static final String NEW_PASSWORD_KEY = "new_pwd";
    public static final String DEVICE_ID_KEY = "xm_device_id";
    public static final String SID_KEY = "xm_sid";
    public static final String PASS_TOKEN_KEY = "xm_ptoken";
    public static final String SERVICE_TOKEN_KEY = "xm_stoken";
    public static final String PSECURITY_KEY = "xm_psecurity";
    public static final String SECURITY_KEY = "xm_security";
    public static final String RESET_KEY = "reset";
    public static final String NEW_KEY = "new";
    /**
     * The one file that every method opens in private mode.
     */
    public static final String PREF_NAME = "account";
    /**
     * Always the application context, so keeping it does not hold an Activity.
     */
    private final Context context;
    
    public AccountStorage() {
        this(AppGlobals.getApplication());
    }
    
    public AccountStorage(Context context) {
        this.context = context.getApplicationContext();
    }

	/**
	 * Returns null when the key is absent.
	 */
	public String getString2(String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String result = pref.getString(key, null);
		return result;
    }
    

    /**
     * Save login result, mainly tokens.
     * @param result newly logged in result
     */
    public void saveLoginResult(TokenInfo result) {
        // Copies only the six token fields; the username, password and flags in storage stay as
        // they are.
        saveTokens(result.sid,
                result.passToken,
                result.serviceToken,
                result.tokenV3,
                result.pecurity,
                result.security
                );
    }

    /**
     * Save the whole account into storage (override existing account)
     * @param account the new account to save
     */
    public void saveAccountInfo(AccountInfo account) {
        // Optional fields are written only when non-empty, so an earlier old-password entry, sid
        // or token survives a save that lacks them. The remaining fields are always written.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PASSWORD_KEY, account.password);
        editor.putString(USERNAME_KEY, account.username);
        editor.putString(NICKNAME_KEY, account.nickname);
        editor.putString(USER_ID_KEY, account.uuid);
        if (!TextUtils.isEmpty(account.remark)) {
            editor.putString(OLD_PASSWORD_TEXT_KEY, account.remark);
        }
        if (!TextUtils.isEmpty(account.extraInfo)) {
            editor.putString(OLD_PASSWORD_KEY, account.extraInfo);
        }
        // The device id travels in AccountInfo.avatarUrl.
        editor.putString(DEVICE_ID_KEY, account.avatarUrl);
        if (!TextUtils.isEmpty(account.sid)) {
            editor.putString(SID_KEY, account.sid);
        }
        if (!TextUtils.isEmpty(account.tokenV3)) {
            editor.putString(TOKEN_KEY, account.tokenV3);
        }
        editor.putString(PASS_TOKEN_KEY, account.passToken);
        editor.putString(SERVICE_TOKEN_KEY, account.serviceToken);
        editor.putString(PSECURITY_KEY, account.pecurity);
        editor.putString(SECURITY_KEY, account.security);
        // Flags are written every time, replacing any stored value.
        editor.putInt(RESET_KEY, account.reset);
        editor.putInt(NEW_KEY, account.isNew);
        editor.commit();
    }
    
    /**
     * 保存整数
     * @param key
     * @param value
     */
    public void saveInt(String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Store account related info to persistent storage
     * @param key the account attribute key to store (should be public to other
     *            parts of the system)
     * @param value the account attribute value, null removes the key
     */
    public void saveString(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null value removes the key instead of storing it, which is how callers clear old_pwd
        // and old_pwd_text.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
    
    /**
     * Update tokens for current account
     * @param nSid the NEW sid
     * @param nSToken the NEW serviceToken
     * @param nToken the NEW miliao token
     */
    public void saveTokens(String nSid, String nPassToken, String nSToken, String nToken, String nPEcurity, String nSecurity) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // All six tokens are applied in one commit, so a reader never sees a mix of old and new
        // ones.
        editor.putString(PASS_TOKEN_KEY, nPassToken);
        editor.putString(SERVICE_TOKEN_KEY, nSToken);
        editor.putString(TOKEN_KEY, nToken);
        editor.putString(SID_KEY, nSid);
        editor.putString(PSECURITY_KEY, nPEcurity);
        editor.putString(SECURITY_KEY, nSecurity);
        editor.commit();
    }

    /**
     * Check if current system has an XiaoMi account.
     * @return true if there is a XiaoMi account, false otherwise
     */
    public boolean hasAccount() {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // True when the file holds any key at all, so even a lone device id or flag counts as an
        // account.
        Map<String, ?> account = pref.getAll();
        return !account.isEmpty();
    }

    /**
     * Clear account in the system, use with caution.
     */
    public void clearAccount() {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key, after which hasAccount returns false and loadAccount returns null.
        editor.clear();
        editor.commit();
    }

    /**
     * Save current password to preference, without checking server.
     * @param password password to save
     */
    public void savePassword(String password) {
        saveString(PASSWORD_KEY, password);
    }

    /**
     * clear the credentials info without notifying any listeners.
     */
    public void clearCredentials() {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes the password, the old password and all tokens. It keeps the username, user id,
        // nickname, device id, old password text and flags, so hasAccount stays true.
        editor.remove(PASSWORD_KEY);
        editor.remove(SID_KEY);
        editor.remove(TOKEN_KEY);
        editor.remove(OLD_PASSWORD_KEY);
        editor.remove(PASS_TOKEN_KEY);
        editor.remove(SERVICE_TOKEN_KEY);
        editor.remove(SECURITY_KEY);
        editor.remove(PSECURITY_KEY);
        editor.commit();
    }
    
    public boolean isValidDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        // When CommonUtils.isXiaomiSystem is true, only ids starting with xm pass, so an id such
        // as an123456 gets replaced. On other systems any non-empty id passes.
        if (CommonUtils.isXiaomiSystem()) {
            return deviceId.startsWith("xm");
        } else {
            return true;
        }
    }
    
    public String getPassword() {
        return getString2(PASSWORD_KEY);
    }
    
    public void setNickname(String nickname) {
        // Unlike saveString, refuses to write when no account is stored.
        if (!hasAccount()) {
            throw new IllegalStateException("no XMAccount found");
        }
        saveString(NICKNAME_KEY, nickname);
    }
    
    public AccountInfo loadAccount() {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        Map<String, ?> account = pref.getAll();
        // An empty file yields null, and nothing is written.
        if (account.isEmpty()) {
            return null;
        } else {
            String username = pref.getString(USERNAME_KEY, null);
            String password = pref.getString(PASSWORD_KEY, null);
            String nickname = pref.getString(NICKNAME_KEY, null);
            String uuid = pref.getString(USER_ID_KEY, null);
            String oldPassword = pref.getString(OLD_PASSWORD_KEY, null);
            String deviceId = pref.getString(DEVICE_ID_KEY, null);
            String oldPasswordText = pref.getString(OLD_PASSWORD_TEXT_KEY, null);
            // Loading can write: a missing or invalid device id is replaced and saved before the
            // AccountInfo is built.
            if (TextUtils.isEmpty(deviceId) || !isValidDeviceId(deviceId)) {
                deviceId = generateDeviceId();
                saveString(DEVICE_ID_KEY, deviceId);
            }
            String sid = pref.getString(SID_KEY, null);
            String token = pref.getString(TOKEN_KEY, null);
            String passToken = pref.getString(PASS_TOKEN_KEY, null);
            String serviceToken = pref.getString(SERVICE_TOKEN_KEY, null);
            String pceurity = pref.getString(PSECURITY_KEY, null);
            String security = pref.getString(SECURITY_KEY, null);
            AccountInfo info = new AccountInfo(username, password, uuid, nickname, deviceId,
                    oldPasswordText);
            if (!TextUtils.isEmpty(oldPassword)) {
                info.setExtraInfo(oldPassword);
            }
            info.setTokens(sid, passToken, serviceToken, token, pceurity, security);
            // Absent flags default to reset 1 and new 0.
            info.setFlags(pref.getInt(RESET_KEY, 1), pref.getInt(NEW_KEY, 0));
            return info;
        }
    }
    
    public String generateDeviceId() {
        // The result is the prefix xm or an, chosen by system type, plus six random characters:
        // eight characters in all, which passes isValidDeviceId on the same system.
        if (CommonUtils.isXiaomiSystem()) {
            return "xm" + CommonUtils.getRandomString(6);
        }
        return "an" + CommonUtils.getRandomString(6);
    }
}
