package com.xiaomi.channel.common.account.ui;

import android.content.Context;

import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;

/**
 * Container to store account data from multiple steps.
 *
 */
public class CommonLoginLauncherActivity$RegisterContainer {

    protected String isoCode;

    protected String name;

    protected String email;

    protected String password;

    protected String phone;

    protected boolean smsSent = false;

    protected boolean passwordSet = false;

    protected int flowState;

    protected XMAccount newAccount;

    protected long timestamp;

    protected CommonLoginLauncherActivity$RegisterContainer() {
    }

    /**
     * Saves the account held by the shared launcher container rather than this instance's field;
     * both are the same object only while this is the current container.
     */
    public void saveNewAccount(Context context) {
        MyLog.debug(toString());
        XMAccountManager accountManager = new XMAccountManager(context);
        accountManager.saveAccount(CommonLoginLauncherActivity.registerContainer.newAccount);
        XiaoMiJID.reset();
    }

    /**
     * The offset argument is kept in timestamp.
     */
    public void setNewAccount(XMAccount account, long offset) {
        this.newAccount = account;
        this.timestamp = offset;
    }

    /**
     * Always true; no field is checked.
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" mNewISO: ").append(isoCode);
        buffer.append(" mNewName: ").append(name);
        buffer.append(" mNewPhone: ").append(phone);
        buffer.append(" mNewEmail: ").append(email);
        // the password is masked so that it never reaches the log
        buffer.append(" mNewPassword: ").append(password == null ? null : "******");
        buffer.append(" mSmsSent: ").append(smsSent);
        buffer.append(" mPattrn: ").append(flowState);
        buffer.append(" mNewAccount: ").append(newAccount);
        return buffer.toString();
    }
}
