/*
 * After the user re-enters the password, opens the binding page with the pass token and security
 * value now held by the account singleton; a failed attempt does nothing.
 */
package com.xiaomi.channel.sns;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.util.MLCommonUtils;

class PasswordSetCallback implements MLCommonUtils.SetPasswordResult {
    final PassTokenLoginTask loginTask;

    PasswordSetCallback(PassTokenLoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            XiaoMiAccount xiaoMiAccount = XiaoMiAccount.getInstance();
            String xiaomiUid = xiaoMiAccount.getUserId();
            String passToken = xiaoMiAccount.getPassToken();
            String authToken = xiaoMiAccount.getSecurity();
            loginTask.activity.loadBindPage(xiaomiUid, passToken, authToken);
        }
    }
}
