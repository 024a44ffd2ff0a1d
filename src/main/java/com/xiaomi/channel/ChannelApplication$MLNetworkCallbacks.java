package com.xiaomi.channel;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.network.TransferCallback;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.DebugLogUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;

import java.io.IOException;

public class ChannelApplication$MLNetworkCallbacks implements TransferCallback {

    @Override
    public void recordTransferStats(int messageType, String target, long xferSegmentSize, long averageSpeed, Context c) {
        MiliaoStatistic.recordSpeed(messageType, target, xferSegmentSize, averageSpeed, c);
    }

    @Override
    public void recordTransferResult(int messageType, String target, boolean success, Context c) {
        MiliaoStatistic.recordResult(messageType, target, success, c);
    }

    @Override
    public void clearTransfers(Context c) {
        // Schedules startup work only while the user is still logged in.
        if (!MLPreferenceUtils.isLoggedOff(c)) {
            MyLog.info("接受到消息，示例帐号有变化");
            MLServiceClient.scheduleStartupTask();
        }
    }

    @Override
    public void clearTransfersBefore(Context c, long time) {
        DebugLogUtils.recordTraffic(c, time);
    }

    @Override
    public boolean isTransferring(String type) {
        // Only types ending in "@status" or "wall/activity" count as transferring.
        return type.endsWith("@status") || type.endsWith("wall/activity");
    }

    @Override
    public int getTransferState(String type) {
        // "wall/activity" maps to 2, every other type to 1.
        return type.endsWith("wall/activity") ? 2 : 1;
    }

    @Override
    public void resumeTransfers(Context c) {
        // Disconnects the channel and marks the user logged out.
        MLServiceClient.disconnectChannel(c);
        MLPreferenceUtils.setLoggedOff(c, true);
    }

    @Override
    public boolean hasPendingTransfers(Context c) {
        boolean success = false;
        // Throttle: a refresh within one hour (3,600,000 ms) of the last token fetch is refused.
        long lastGetToken = PreferenceUtils.getLong2(c, "pref_last_get_token", 0L);
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastGetToken) < (1000 * 60 * 60)) {
            MyLog.error("error! requesting to refresh token twice within an hour, quit refreshing");
            return false;
        }
        AccountStorage store = new AccountStorage(c);

        try {
            XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.load(c);
            TokenInfo ti = null;
            // A pass token is preferred; the password hash is used only when no pass token is
            // stored.
            if (!TextUtils.isEmpty(account.getPassToken())) {
                ti = new AccountApi(c).loginByPassToken(account.getUserId(),
                        account.getPassToken());
            } else if (!TextUtils.isEmpty(account.getPasswordHash())) {
                ti = new AccountApi(c).loginByHash(account.getUserId(),
                        account.getPasswordHash());
            }
            // On success the login is saved, the server clock offset updated and the cached
            // account reset before startup tasks are rescheduled.
            if (ti != null) {
                store.saveLoginResult(ti);
                CommonApplication.setServerOffset(c, ti.createdTime);
                XiaoMiAccount.reset();
                success = true;
                clearTransfers(c);
            }
        } catch (AccountAuthException e) {
            MyLog.logException(e);
        } catch (AccountParseException e) {
            MyLog.logException(e);
            store.clearCredentials();
            resumeTransfers(c);
            XiaoMiAccount.reset();
        } catch (IOException e) {
            MyLog.logException(e);
        } catch (AccountException e) {
            MyLog.logException(e);
        }
        return success;
    }

    @Override
    public boolean isCompleted(String messageId) {
        return AttachmentUtils.isDownloading(messageId);
    }

    @Override
    public void pauseTransfers(Context c) {
        new AccountApi(c).reportDevice();
    }
}
