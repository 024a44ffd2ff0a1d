/*
 * Refreshes the cached XiaoMi account whenever it is called. Only when
 * MLPreferenceUtils.isPreferenceSet reports false does it also log the change and schedule the
 * service client's startup task.
 */
package com.xiaomi.channel.tongUi.receiver;

import android.content.Context;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;

/**
 * 接受到 ACTION_XM_ACCOUNT_UPDATED 之后进行后续操作
 */
public class AccountUpdateHelper {

    public static final String ACTION_ACCOUNT_UPDATED = "com.xiaomi.channel.ACTION_XM_ACCOUNT_UPDATED";

    /**
     * 收到小米账号更新信息后的处理工作
     */
    public static void handleAccountUpdated(Context context) {
        // The refresh runs before the check, so the account is current even when the startup task
        // is not scheduled.
        XiaoMiAccount.refresh();
        if (!MLPreferenceUtils.isPreferenceSet(context)) {
            MyLog.log("接受到消息，小米帐号有变化");
            MLServiceClient.scheduleStartupTask();
        }
    }
}
