package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.Context;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.BuddySyncer;
import com.xiaomi.channel.util.MLPreferenceUtils;

public class ChannelLauncherActivity$RegisterContainer {
    protected String countryIso;
    protected String name;
    protected String phone;
    protected String email;
    protected String password;
    protected boolean smsSent = false;
    protected boolean matchContacts = false;
    protected AccountInfo account;
    protected long appId;
    /**
     * register method used;
     */
    protected int pattern;

    protected ChannelLauncherActivity$RegisterContainer() {
    }

    public void reset() {
        countryIso = null;
        name = null;
        phone = null;
        email = null;
        smsSent = false;
        matchContacts  = false;
        appId = 0;
        pattern = 0;
        account = null;
    }

    public void saveToPreferences(Context context) {
        MyLog.debug(toString());
        MLPreferenceUtils.putString2(context, "country", ChannelLauncherActivity.registerContainer.countryIso);
        MLPreferenceUtils.putBoolean2(context, "pref_match_contacts", ChannelLauncherActivity.registerContainer.matchContacts);
        // set the account info
        AccountStorage storage = new AccountStorage(context);
        AccountInfo account = ChannelLauncherActivity.registerContainer.account;
        storage.saveAccountInfo(account);
        ChannelApplication.setServerOffset(context, ChannelLauncherActivity.registerContainer.appId);
        BuddyEntry entry = new BuddyEntry(-1, null, null, null, 4,
                JIDUtils.toFullJid(account.uuid), account.nickname, "", null,
                "", "", "", 0, 0, "", "", "", "", "", "");
        WifiMessage$Buddy.insertEntry(entry, context, false);
        BuddySyncer.fetchBuddyDetail(context, entry, 0, true);
        MLPreferenceUtils.setJustRegistered(context, true);
    }

    public void setAccount(AccountInfo account, long appiId) {
        this.account = account;
        this.appId = appiId;
    }

    public boolean isComplete() {
        return true;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" mNewISO: ").append(countryIso).append(" mNewName: ").append(name)
        .append(" mNewPhone: ").append(phone)
        .append(" mNewEmail: ").append(email)
        .append(" mNewPassword: ").append(password == null ? null : "******")
        .append(" mSmsSent: ").append(smsSent)
        .append(" mMatchingContacts: ").append(matchContacts)
        .append(" mPattrn: ").append(pattern)
        .append(" mNewAccount: ").append(account);
        return sb.toString();
    }
}
