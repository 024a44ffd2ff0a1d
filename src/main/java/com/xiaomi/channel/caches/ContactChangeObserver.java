/*
 * Reacts to contact provider changes by reloading ContactCache, at most once per fifteen-minute
 * window measured from the timestamp the last reload saved. A change outside the window queues a
 * reload at once. A change inside it arms a single delayed reload.
 */
package com.xiaomi.channel.caches;

import android.database.ContentObserver;
import android.os.Handler;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;

/* package */ class ContactChangeObserver extends ContentObserver {

    public ContactChangeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // When this preference is unset it is read as true, so matching is on by default.
        if (!PreferenceUtils.getBoolean(ContactCache.appContext, "pref_match_contacts", true)) {
            MyLog.info("ignore the contact change, we do not match the contact.");
            return;
        }

        // 距离上次上传通讯录超过15分钟则立即加载并上传，
        // 否则延迟到满15分钟后再上传
        if (ContactCache.loaded && ContactCache.appContext != null && !ContactCache.reloadScheduled && !ContactCache.reloading) {
            // Reached only after the first load has finished and while no reload is running or
            // pending, so changes before then are dropped.
            long lastUploadTime = MLPreferenceUtils.getLong(ContactCache.appContext, "last_upload_contact_time", 0L);
            long deltaTime = System.currentTimeMillis() - lastUploadTime;

            // A negative delta means the clock moved back; it and an expired window both reload
            // now. Example: a last reload ten minutes ago gives a delta of 600000, so the wait is
            // 300000 ms, logged as 300 seconds.
            if (deltaTime < 0 || deltaTime > 900000L) {
                // 离上次上传通讯录的时间超过15分钟 则立即上传
                MyLog.info("距离上次上传通讯录超过15分钟，立即加载并上传");
                ChannelApplication.queueTask(new ReloadContactsTask(this));
            } else {
                if (!ContactCache.reloadScheduled) {
                    long remainTime = 900000L - deltaTime;
                    MyLog.info("距离上次上传通讯录未超过15分钟，将等待" + remainTime / 1000 + "秒后上传");
                    // Set before posting, so further changes during the wait are ignored until
                    // ReloadAndResetTask clears it.
                    ContactCache.reloadScheduled = true;
                    ContactCache.handler.postDelayed(new DelayedReloadRunnable(this), 900000L - deltaTime);
                }
            }
        }
    }
}
