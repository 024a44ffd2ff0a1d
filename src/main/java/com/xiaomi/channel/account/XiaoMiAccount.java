/*
 * Presents the stored account as the current XiaoMiJID. One AccountInfo and one AccountStorage are
 * held in static fields that every instance shares. load reads storage and builds an instance
 * whose JIDs come from the user id and device id; the getters then read the static AccountInfo,
 * and reload refreshes it from the same storage. load must have run with a stored account before
 * the constructor or any getter, or they hit a null field.
 */
package com.xiaomi.channel.account;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;

/**
 * XiaoMi account implementation of a XmppJID.
 */
public class XiaoMiAccount extends XiaoMiJID {
	
    /**
     * Set by load and reload, and changed in place by setNickname; every instance reads this one
     * object.
     */
    private static AccountInfo currentAccount;
    private static AccountStorage accountStorage;

	protected XiaoMiAccount(Context context) {
		// An empty user id is rejected. The bare JID is the user id plus a fixed domain, and the
		// full JID adds a slash and the device id kept in avatarUrl.
		if (TextUtils.isEmpty(currentAccount.uuid)) {
			throw new IllegalArgumentException("xiaomi account的uuid为空");
		}
		this.bareJid = currentAccount.uuid + "@xiaomi.com";
		this.fullJid = this.bareJid + '/' + currentAccount.avatarUrl;
	}
	
	public synchronized static XiaoMiAccount getInstance() {
		return (XiaoMiAccount) XiaoMiJID.getCurrentInstance();
	}
	
	public static XiaoMiAccount load(Context context) {
		accountStorage = new AccountStorage(context);
		currentAccount = accountStorage.loadAccount();
		if(currentAccount != null) {
			return new XiaoMiAccount(context);
		} else {
			return null;
		}
	}

	@Override
	public void setNickname(String nickname) {
		// Updates storage and the cached object together, so later reads agree without a reload.
		accountStorage.saveString(AccountStorage.NICKNAME_KEY, nickname);
		currentAccount.nickname = nickname;
	}


	@Override
	public String getDisplayName() {
		return currentAccount.passToken;
	}

	@Override
	public String getAvatarUrl() {
		return currentAccount.serviceToken;
	}

	@Override
	public String getSignature() {
		return currentAccount.pecurity;
	}

	@Override
	public String getLocation() {
		return currentAccount.security;
	}

	@Override
	public String getUserId() {
        return currentAccount.uuid;
	}

    @Override
    public long getUserIdAsLong() {
        // Throws NumberFormatException when the stored user id is missing or not a decimal long.
        return Long.parseLong(currentAccount.uuid);
    }

	public AccountInfo getAccountInfo() {
		return currentAccount;
	}

	@Override
	public String getUsername() {
		return currentAccount.username;
	}

	@Override
	public String getNickname() {
		return currentAccount.nickname;
	}

	@Override
	public String getDeviceId() {
		return currentAccount.avatarUrl;
	}

	@Override
	public String getPassword() {
		return currentAccount.password;
	}

	@Override
	public boolean hasOldPassword() {
		return !TextUtils.isEmpty(currentAccount.extraInfo);
	}

	@Override
	public String getSid() {
		return currentAccount.sid;
	}

	@Override
	public String getToken() {
		return currentAccount.tokenV3;
	}

	@Override
	public String getOldPasswordText() {
		return currentAccount.remark;
	}

	@Override
	public boolean hasPassword() {
		// True when either the password or the value getDisplayName returns is non-empty.
		return !TextUtils.isEmpty(getPassword()) || !TextUtils.isEmpty(getDisplayName());
	}

	public String getPassToken() {
		return currentAccount.passToken;
	}

	public String getServiceToken() {
		return currentAccount.serviceToken;
	}

	public String getSecurity() {
		return currentAccount.security;
	}

	public String getPasswordHash() {
		return currentAccount.password;
	}

	/**
	 * Reads the stored account again, so tokens saved since the last load are seen.
	 */
	public synchronized static void reload() {
		// Does nothing until load has set accountStorage, and leaves currentAccount null if the
		// storage has since been cleared.
		if (accountStorage != null) {
			currentAccount = accountStorage.loadAccount();
		}
	}

	/**
	 * Drops the current instance; the next getInstance builds it from storage again.
	 */
	public static void refresh() {
		XiaoMiJID.reset();
	}
}
