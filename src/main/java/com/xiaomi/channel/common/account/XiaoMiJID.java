package com.xiaomi.channel.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;

public class XiaoMiJID {

    private static XiaoMiJID instance = null;

    public final static String DOMAIN = "xiaomi.com";

    /** 该JID属性对应XMPP的全JID */
    protected String fullJid;
    /** 该JID属性对应XMPP的bare JID */
    protected String bareJid;

    /**
     * Static and shared by every instance; each loadFromAccount call replaces it, even with null.
     */
    private static XMAccount mAccount;
    private static XMAccountManager mAccountManager;

    protected XiaoMiJID() {
    }

    protected XiaoMiJID(Context context) {
        if (TextUtils.isEmpty(mAccount.uuid)) {
            throw new IllegalArgumentException("xiaomi account的uuid为空");
        }

        this.bareJid = mAccount.uuid + "@" + DOMAIN;
        this.fullJid = bareJid + "/" + mAccount.extraInfo;
    }

    /**
     * Returns null when the preferences file is empty. The result is not stored as the cached
     * instance.
     */
    public static XiaoMiJID loadFromAccount(Context context) {
        mAccountManager = new XMAccountManager(context);
        mAccount = mAccountManager.loadAccount();
        return mAccount == null ? null : new XiaoMiJID(context);
    }

    /**
     * Synchronized with reset and getCurrentInstance, so concurrent callers trigger at most one
     * provider call. A null from the provider, or a missing provider, is not cached, so the next
     * call tries again.
     */
    public synchronized static XiaoMiJID getInstance(Context appContext) {
        if (instance == null && AppGlobals.jidProvider != null) {
            instance = AppGlobals.jidProvider.getJid(appContext);
        }
        return instance;
    }

    /**
     * Reflects only whether the provider gave an instance, not whether a session or token is
     * stored.
     */
    public static boolean isLoggedIn(Context context) {
        return getInstance(context) != null;
    }

    public static boolean hasAccount(Context context) {
        return isLoggedIn(context);
    }

    public static boolean exists(Context context) {
        return isLoggedIn(context);
    }

    public static XiaoMiJID getJid(Context context) {
        return getInstance(context);
    }

    public static XiaoMiJID getCurrent(Context context) {
        return getInstance(context);
    }

    /**
     * The bare JID of the account, as JIDUtils.getAccount gives a sender's; null when no account
     * is logged in.
     */
    public static String getAccountId(Context context) {
        return getBareJidFor(context);
    }

    public static String getBareJidFor(Context context) {
        return getInstance(context) == null ? null : getInstance(context).getBareJid();
    }

    public static boolean isPasswordSet(Context context) {
        return getInstance(context) != null && getInstance(context).hasPassword();
    }

    /**
     * Same as getInstance, but uses the application from AppGlobals as the context, for callers
     * that have no Context.
     */
    public synchronized static XiaoMiJID getCurrentInstance() {
        CommonApplication application = AppGlobals.getApplication();

        if (instance == null && AppGlobals.jidProvider != null) {
            instance = AppGlobals.jidProvider.getJid(application);
        }
        return instance;
    }

    public synchronized static void reset() {
        instance = null;
    }

    /**
     * Drops the held instance, so the next getInstance call loads the account from storage again.
     */
    public void refreshAccount() {
        reset();
    }

    /**
     * Requires a non-empty uuid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getUserId());
    }

    public void setNickname(String newNickname) {
        // Storage is written first, then the shared in-memory account is updated; a null nickname
        // removes the stored key.
        mAccountManager.saveString(XMAccountManager.PREF_NICKNAME, newNickname);
        mAccount.nickname = newNickname;
    }

    public String getDisplayName() {
        return "";
    }

    public String getAvatarUrl() {
        return "";
    }

    public String getSignature() {
        return "";
    }
    public String getLocation() {
        return "";
    }

    public String getUserId() {
        return mAccount.uuid;
    }

    public String getUuid() {
        return getUserId();
    }

    public String getAccountId() {
        return getUserId();
    }

    public String getMiId() {
        return getUserId();
    }

    public String getAccountName() {
        return getUsername();
    }

    /**
     * The security key comes with the login tokens; the subclass keeps it under getLocation().
     */
    public String getSecurityKey() {
        return getLocation();
    }

    public long getUserIdAsLong() {
        // Throws NumberFormatException when the uuid is not a decimal number that fits in a long.
        return Long.parseLong(mAccount.uuid);
    }

    public String getUsername() {
        return mAccount.username;
    }

    public String getNickname() {
        return mAccount.nickname;
    }

    public String getDeviceId() {
        return mAccount.extraInfo;
    }

    public String getPassword() {
        return mAccount.password;
    }

    public boolean hasOldPassword() {
        // True while a ticket from storage is present; syncSession removes the stored one after a
        // successful login or password change.
        return !TextUtils.isEmpty(mAccount.ticket);
    }

    public String getSid() {
        return mAccount.sid;
    }

    public String getToken() {
        return mAccount.token;
    }

    public String getOldPasswordText() {
        return mAccount.extraInfo2;
    }

    public boolean hasPassword() {
        // The stored password is the value ChangePasswordActivity compares against its hash of the
        // entered password.
        return !TextUtils.isEmpty(getPassword());
    }

    public String getFullJid() {
        return fullJid;
    }

    public String getBareJid() {
        return bareJid;
    }

    public String getJid() {
        return getBareJid();
    }

    public String getUserAccount() {
        return getBareJid();
    }

    public String getJidWithResource() {
        return getFullJid();
    }

    /**
     * The service itself answers at the bare domain.
     */
    public String getServiceJid() {
        return DOMAIN;
    }

    @Override
    public String toString() {
        return getFullJid();
    }

    public XMAccount getAccount() {
        return mAccount;
    }
}
