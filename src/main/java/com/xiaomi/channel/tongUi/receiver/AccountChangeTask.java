/*
 * Wipes all local user data and the profile entries, then kills its own process, as a task run
 * through SerializedAsyncTaskProcessor. SystemAccountChangeReceiver queues it when a system
 * account's stored mid differs from the logged-in user's.
 */
package com.xiaomi.channel.tongUi.receiver;

import android.content.Context;
import android.os.Process;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.util.ContactLauncherUtils;
import com.xiaomi.channel.util.MLCommonUtils;

class AccountChangeTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final Context context;
    final SystemAccountChangeReceiver receiver;
    AccountChangeTask(SystemAccountChangeReceiver receiver, Context context)
    {
        super();
        this.receiver = receiver;
        this.context = context;
    }

    // 清除用户数据后结束当前进程
    @Override
    public void process()
    {
        MLCommonUtils.clearAllUserData(context);
        ContactLauncherUtils.deleteProfileEntries(context);
        // Must stay last: nothing after killProcess runs, so both wipes have to finish first.
        Process.killProcess(Process.myPid());
    }
}
