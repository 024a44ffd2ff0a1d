/*
 * Watches system account broadcasts and queues an AccountChangeTask when a MiTalk-enable broadcast
 * carries an account whose stored mid differs from the logged-in user's id. That task wipes the
 * data and kills the process. Account-removed broadcasts, and any other action, return without
 * doing anything.
 */
package com.xiaomi.channel.tongUi.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.util.MLCommonUtils;

public class SystemAccountChangeReceiver extends BroadcastReceiver {

    /**
     * Hands the wipe to queueTask instead of doing it inside onReceive.
     */
    private void clearDataAndExit(Context context) {
        ChannelApplication.queueTask(new AccountChangeTask(this, context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.xiaomi.XIAOMI_ACCOUNT_REMOVED".equals(action)) {
            return;
        }
        // All three must hold: the enable action, a Mi auth account on the device, and a logged-in
        // user. Otherwise the broadcast is ignored.
        if ("com.xiaomi.XIAOMI_ACCOUNT_MITALK_ENABLE".equals(action) && MLCommonUtils.hasMiAuthAccount(context) && XiaoMiAccount.isLoggedIn(context)) {
            String mid = XiaoMiAccount.getInstance(context).getMiId();
            Account account = (Account) intent.getParcelableExtra("account");
            // TextUtils.equals counts two nulls as equal, so a null mid on both sides does not
            // trigger the wipe. A null on only one side does.
            if (!TextUtils.equals(mid, AccountManager.get(context).getUserData(account, "mid"))) {
                clearDataAndExit(context);
            }
        }
    }
}
