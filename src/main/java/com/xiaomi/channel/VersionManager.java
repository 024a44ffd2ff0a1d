/*
 * Detects first launch or an upgrade by comparing the installed package version code with the one
 * saved in preferences, then runs one-time migration work. The constructor reads the saved code
 * and overwrites it at once, so a second VersionManager made in the same install sees the current
 * code as old and reports no upgrade; use the first instance. checkUpgrade branches on the old
 * code: zero runs only the binding reminder, while a smaller old code deletes old APKs, queues
 * background tasks gated by version thresholds, resets robot buddies, re-downloads chosen
 * backgrounds and prunes small thumbnails.
 */
package com.xiaomi.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.BuddySyncer;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.ui.UpgradeIntroductionActivity;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.ReleaseChannelUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.ArrayList;

public class VersionManager {
    /**
     * KEY_VERSION_CODE holds the code written at the last construction; KEY_OLD_VERSION_CODE keeps
     * the one before it.
     */
    public static final String KEY_VERSION_CODE = "key_version_code";
    public static final String KEY_OLD_VERSION_CODE = "key_old_version_code";

    final Context context;

    /**
     * oldVersionCode is 0 when nothing was saved; both stay 0 if the package lookup throws.
     */
    private int oldVersionCode, currentVersionCode;

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            MyLog.error("cannot find package" + e);
            return -1;
        }
    }

    public VersionManager(Context context) {
        this.context = context;
        loadVersionCodes(this.context);
    }

    private void loadVersionCodes(Context c) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(
                    c.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            currentVersionCode = info.versionCode;
            // The saved code must be read before the current one is written; swapping these two
            // lines would make every launch look unchanged.
            oldVersionCode = MLPreferenceUtils.getInt2(c, KEY_VERSION_CODE, 0);
            MLPreferenceUtils.putInt2(c, KEY_VERSION_CODE, currentVersionCode);
            // Only a real previous code is archived, so a first launch leaves KEY_OLD_VERSION_CODE
            // as it was.
            if (oldVersionCode > 0) {
                MLPreferenceUtils.putInt2(c, KEY_OLD_VERSION_CODE, oldVersionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

    }

    private void cleanThumbnails() {
        // 清理SD卡里面大小比较小的图片文件
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardFull()) {
            return;
        }

        File dir = new File(Constants.IMAGE_CACHE_PATH);
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        // Only files accepted by ImageFileFilter are checked.
        File[] files = dir.listFiles(new ImageFileFilter(this));
        if (files != null && files.length > 0) {
            for (File file : files) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels; if
                // decoding fails Android sets them to -1, which also passes the size test below.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                // Both sides must be under 80, so a 60x60 image is deleted while a 60x120 one is
                // kept.
                if (opts.outHeight < 80 && opts.outWidth < 80) {
                    file.delete();
                }
            }
        }
    }

    private void showUpgradeIntroduction() {
        // With SMS sync enabled the introduction screen opens without animation; otherwise the
        // phone check and email reminder run instead.
        if (CommonUtils.isSmsSyncEnabled(context)) {
            Intent intent = new Intent(context, UpgradeIntroductionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } else {
            BuddyEntry me = BuddyCache.getByAccount(XiaoMiAccount.load(context).getUserAccount(),
                    context);

            // 如果有手机号码，就不提示，直接返回
            ArrayList<BuddyEntry.ExternalIdSetting> idSettings = (ArrayList) me.getExternalIdSettings()
                    .get("PH");
            if (idSettings != null) {
                for (BuddyEntry.ExternalIdSetting setting : idSettings) {
                    // A bound phone entry whose value does not start with + ends the method with
                    // no prompt; bound values starting with + do not count.
                    if (setting != null && setting.binded && !setting.contactValue.startsWith("+")) {
                        return;
                    }
                }
            }
            // remindEmailBinding repeats the same phone test itself before deciding on a dialog.
            remindEmailBinding();
        }
    }

    /** 提示用户没有绑定邮箱或者未绑定邮箱状态 */
    private void remindEmailBinding() {
        // Shows at most one dialog: no email entries gives the bind prompt, entries with none
        // bound gives the resend prompt, and any bound entry shows nothing.
        BuddyEntry me = BuddyCache.getByAccount(XiaoMiAccount.load(context).getUserAccount(),
                context);

        // 如果有手机号码，就不提示，直接返回
        ArrayList<BuddyEntry.ExternalIdSetting> idSettings = (ArrayList) me.getExternalIdSettings()
                .get("PH");
        if (idSettings != null) {
            for (BuddyEntry.ExternalIdSetting setting : idSettings) {
                if (setting != null && setting.binded && !setting.contactValue.startsWith("+")) {
                    return;
                }
            }
        }

        ArrayList<BuddyEntry.ExternalIdSetting> emailSettings = (ArrayList) me.getExternalIdSettings()
                .get("EM");
        // A missing or empty EM list both count as having no email.
        boolean hasEmail = emailSettings != null && emailSettings.size() > 0;
        boolean emailBinded = false;
        if (hasEmail) {
            for (BuddyEntry.ExternalIdSetting setting : emailSettings) {
                if (setting.binded) {
                    emailBinded = true;
                    break;
                }
            }
        }
        // In the resend branch no entry is bound, so the first entry is the one offered.
        BuddyEntry.ExternalIdSetting emailSetting = hasEmail ? emailSettings.get(0) : null;
        if (!hasEmail) {
            new AlertDialog.Builder(context).setTitle(R.string.email_bind_remind_title)
                    .setMessage(R.string.email_bind_remind_desc)
                    .setPositiveButton(R.string.bind_now, new EmailBindClickListener(this, me))
                    .setNegativeButton(R.string.i_know, null).create().show();
        } else if (!emailBinded) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.remind)
                    .setMessage(R.string.bind_remind_email_unbinded)
                    .setPositiveButton(R.string.resend_bind_email,
                            new ExternalIdBindClickListener(this, emailSetting, me))
                    .setNegativeButton(R.string.i_know, null).create().show();
        }
    }

    /**
     * 提醒用户进行绑定操作
     */
    private void checkBindingOnUpgrade() {
        if (CommonUtils.isSmsSyncEnabled(context)) {
            // With SMS sync enabled a sync task is queued instead of showing any reminder.
            ChannelApplication.queueTask(new SmsSyncTask(this));
        } else {
            remindEmailBinding();
        }
    }

    /**
     * Gives the code read at construction, not the value under KEY_OLD_VERSION_CODE.
     */
    public int getOldVersionCode() {
        return oldVersionCode;
    }

    /** 升级时和升级后做的任务 */
    public void checkUpgrade() {
        // A saved code equal to or above the installed one, such as a reinstall of the same build,
        // runs nothing.
        if (oldVersionCode == 0) {
            checkBindingOnUpgrade();
        } else if (oldVersionCode < currentVersionCode) {
            PreferenceUtils.removePreference(context, "key_pending_upgrade_file");

            // Each gated block runs when the old code is under its threshold, so a large jump runs
            // many in order; from 440 to 500 the blocks for 449, 453, 461, 500, 514 and 534 run
            // and the earlier ones are skipped.
            if (oldVersionCode < 235 && CommonUtils.isSmsSyncEnabled(context)) {
                ChannelApplication.queueTask(new SmsTableUpgradeTask(this));
            }

            // 删除内存和外存中旧的APK文件
            File[] dirs = new File[2];
            dirs[0] = context.getFilesDir();
            // The external cache directory may be null and is then skipped in the loop below.
            dirs[1] = MLCommonUtils.getExternalCacheDirectory(context);

            for (File dir : dirs) {
                if (dir != null) {
                    // Only regular files accepted by ApkFileFilter are deleted.
                    File[] apks = dir.listFiles(new ApkFileFilter(this));
                    for (File f : apks) {
                        if (f.isFile()) {
                            f.delete();
                        }
                    }
                }
            }

            // 显示升级后的新功能介绍
            showUpgradeIntroduction();

            // 刷新帐号
            ChannelApplication.queueTask(new AccountRefreshTask(this));

            // 更新一些配置
            if (oldVersionCode <= 173) {
                ChannelApplication.queueTask(new ConfigUpdateTask(this));
            }

            // 隐藏所有图片
            if (oldVersionCode <= 171 && !CommonUtils.isSdCardFull() && !CommonUtils.isSdCardUnavailable()) {
                // The marker is added only when the thumbnail subfolder already exists; no folder
                // is created.
                File file = MediaTypes.getMediaDirectory(2);
                if (file != null) {
                    String tmpPath = file.getAbsolutePath() + File.separator + "thumbnail";
                    File tipsDir = new File(tmpPath);
                    if (tipsDir.isDirectory()) {
                        AttachmentUtils.createNoMediaFile(tipsDir);
                    }
                }
            }

            if (oldVersionCode <= 195) {
                // The returned channel is discarded here.
                ReleaseChannelUtils.getReleaseChannel();
            }

            // Recording cleanup is queued on every upgrade, whatever the old code.
            ChannelApplication.queueTask(new TempRecordingCleaner(this));
            if (oldVersionCode < 270) {
                ChannelApplication.execute(new LogCleaner(this));
            }
            if (oldVersionCode < 330) {
                ChannelApplication.execute(new OutboxCleanupTask(this));
            }
            if (oldVersionCode < 449) {
                new ThreadGenerationTask(this).execute();
            }
            if (oldVersionCode < 453) {
                WifiMessage$Buddy.deleteBuddy("999@accounts.example", context);
                WifiMessage$Buddy.deleteBuddy("300@accounts.example",
                        context);
            }
            if (oldVersionCode < 461) {
                // commit writes synchronously, so the flag is false before ensureRobotBuddies
                // runs.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("pref_robots_added", false).commit();
                BuddySyncer.ensureRobotBuddies(context);
            }

            if (oldVersionCode < 500) {
                ChannelApplication.execute(new MessageDataResetTask(this));
            }

            // The three robot blocks nest: an old code of 450 resets the flag and calls
            // ensureRobotBuddies three times, 520 only once.
            if (oldVersionCode <= 514) {
                // update robots
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("pref_robots_added", false).commit();
                BuddySyncer.ensureRobotBuddies(context);
            }
            if (oldVersionCode <= 534) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("pref_robots_added", false).commit();
                BuddySyncer.ensureRobotBuddies(context);
            }

            if (CommonUtils.isNetworkAvailable(context)) {
            }

            // A saved id of -1 means no background was chosen; an id past the end of wwUrls falls
            // back to 0, so with five URLs an id of 7 downloads index 0.
            int back_id = MLPreferenceUtils.getInt2(context,
                    "pref_compose_bkg", -1);
            if (back_id > -1) {

                BackgroundSelectActivity.downloadBackground(
                        (back_id >= BackgroundSelectActivity.wwUrls.size() ? 0 : back_id), 2, context);
            }
            // This id comes from PreferenceUtils rather than MLPreferenceUtils and is checked
            // against whUrls.
            back_id = PreferenceUtils.getInt2(context,
                    "curr_me_back_id", -1);
            if (back_id > -1) {
                BackgroundSelectActivity.downloadBackground((back_id >= BackgroundSelectActivity.whUrls.size() ? 0
                        : back_id), 1, context);
            }

            // Thumbnail pruning runs last on every upgrade and skips itself when the SD card is
            // unavailable or full.
            cleanThumbnails();
        }
    }

    public boolean upgrading = false;

    public boolean isUpgrading() {
        return upgrading;
    }

    public boolean isUpgradeNeeded() {
        // Matches the upgrade branch of checkUpgrade: from 480 to 500 it is true, and on a first
        // launch or the same version it is false.
        return oldVersionCode != 0 && oldVersionCode < currentVersionCode;
    }

    public boolean isFirstLaunch() {
        // Also true when the package lookup failed during construction.
        return oldVersionCode == 0;
    }
}
