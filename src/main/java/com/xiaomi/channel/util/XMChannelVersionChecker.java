/*
 * Checks a server for a newer app build, offers it in a dialog, downloads the package in the
 * background into the external cache directory and offers it for install. requestGrayUpdate fills
 * the shared state that later steps read: the static latestVersionCode (also persisted under
 * REMOTE_VERSION_KEY), downloadUrl and remark. So it must run before startBackgroundDownload or
 * the dialogs. File names are built from the package name and latestVersionCode: "_temp" while
 * downloading, plain when finished, "_local" when handed to the installer. With package
 * com.example and version 120, the download goes to com.example_120_temp.apk, is renamed to
 * com.example_120.apk, then to com.example_120_local.apk.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;
import com.xiaomi.common.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XMChannelVersionChecker {

    public static final String APP_NAME = "miliao";
    public static final String PLATFORM_ANDROID = "android";

    public static final String REMOTE_VERSION_KEY = "remote_version";

    /**
     * Offered version shared by every instance; -1 until requestGrayUpdate or isRemoteVersionNewer
     * sets it, and every APK file name embeds it.
     */
    protected static int latestVersionCode = -1;

    protected int cachedVersion = -1;
    protected long releaseTime = -1;

    /**
     * Codes for getUpgradeText; a code it has no case for, such as TEXT_EXTRA, yields an empty
     * string.
     */
    public static final int TEXT_TITLE = 1;
    public static final int TEXT_DETAIL = 2;
    public static final int TEXT_YES = 3;
    public static final int TEXT_NO = 4;
    public static final int TEXT_DOWNLOADING = 11;
    public static final int TEXT_FAILED = 12;
    public static final int TEXT_DATE = 5;
    public static final int TEXT_EXTRA = 6;

    protected String downloadUrl;

    protected boolean forceUpgrade = false;

    public static final String PENDING_UPGRADE_FILE_KEY = "key_pending_upgrade_file";
    UpgradeListener upgradeListener = null;

    /**
     * Process-wide guard so a second startBackgroundDownload call returns early while one download
     * is in progress; volatile because the download task runs off the UI thread.
     */
    static volatile boolean isDownloading = false;

    private String remark;
    final Context context;

    public XMChannelVersionChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns -1 when the package info cannot be read, which requestGrayUpdate reports as a
     * statistic event.
     */
    protected static int getCurrentVersionCode(Context context) {
        PackageInfo pinfo = getPackageInfo(context);
        return pinfo != null ? pinfo.versionCode : -1;
    }

    /**
     * Looks up this app's own package; a missing package is logged and gives null, so callers must
     * check for null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.warn(e.getMessage());
        }
        return pi;
    }

    /**
     * Called with hasDownloaded false when the download failed; then only a failure notification
     * is shown and no file is touched.
     */
    final void onDownloadFinished(Activity activity, String url, String tempFileName,
            boolean hasDownloaded) {
        String dir = MLCommonUtils.getExternalCacheDirectory(activity).getPath();
        File tempFile = new File(dir, tempFileName);

        if (hasDownloaded) {
            String fileName = String.format("%s_%d.apk", activity.getPackageName(),
                    latestVersionCode);
            // Promotes the finished temp file to its final name, deleting any older file of that
            // name first so the rename has a free target.
            if (tempFile.exists()) {
                File file = new File(dir, fileName);

                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                tempFile.renameTo(file);

                // A fresh File for the temp name is checked so a leftover is removed if the rename
                // did not take.
                tempFile = new File(dir, tempFileName);
                if (tempFile.exists() && tempFile.isFile()) {
                    tempFile.delete();
                }
            }

            // The notification's intent opens the final file with the Android package-archive MIME
            // type, starting the system installer when tapped.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(dir, fileName)),
                    "application/vnd.android.package-archive");
            MLNotificationUtils.showMessageNotification(intent, this.context, null,
                    this.context.getString(R.string.upgrade_pkg_downloaded_title),
                    activity.getString(R.string.upgrade_pkg_downloaded), true, false, 0,
                    2);

            // Shows the install dialog on the UI thread only while the tab activity is active;
            // otherwise it stores a pending-upgrade flag in the settings instead.
            if (XMTabActivity.isActive()) {
                activity.runOnUiThread(new ShowInstallDialogRunnable(this, activity));
            } else {
                PreferenceUtils.setSettingBoolean(this.context, PENDING_UPGRADE_FILE_KEY, true);
            }
        } else {
            Intent intent = new Intent();

            MLNotificationUtils.showMessageNotification(intent, this.context, null,
                    this.context.getString(R.string.miliao_upgrade),
                    activity.getString(R.string.app_upgradeFailed), true, false, 0,
                    2);
        }
    }

    /**
     * Removes the regular files in the external cache directory that NameSetFileFilter accepts for
     * the given names.
     */
    public static void deleteApkFiles(Set<String> fileNames, Context context) {
        File[] files = MLCommonUtils.getExternalCacheDirectory(context)
                .listFiles(new NameSetFileFilter(fileNames));
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Removes files that TempApkFilter selects; a missing cache directory is skipped and a
     * SecurityException is only logged.
     */
    public static void cleanupTempApks(Context context) {
        try {
            File dir = MLCommonUtils.getExternalCacheDirectory(context);
            if (dir != null && dir.exists()) {
                File[] files = dir.listFiles(new TempApkFilter());
                for (File file : files) {
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        } catch (SecurityException e) {
            MyLog.error("error in cleaning up tmp apk file...", e);
        }
    }

    /**
     * Builds the post-download prompt: Install goes to InstallClickListener and Cancel only
     * dismisses the dialog.
     */
    public static void showDownloadSucceededDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_PopupMessage);
        dialog.setContentView(R.layout.upgrade_dialog);
        View container = dialog.findViewById(R.id.container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Stretches the dialog's container to the full display size.
        params.height = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        container.setLayoutParams(params);
        ImageView mIconView = (ImageView) dialog.findViewById(R.id.upgrade_img);
        mIconView.setImageResource(R.drawable.all_prompt_images_install);
        TextView mMessageView = (TextView) dialog.findViewById(R.id.upgrade_text);
        mMessageView.setText(R.string.upgrade_download_succeeded);
        mMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
        View scroller = dialog.findViewById(R.id.scroller);
        ViewGroup.LayoutParams scrollerParams = scroller.getLayoutParams();
        // Lets the message area shrink to its text.
        scrollerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scroller.setLayoutParams(scrollerParams);
        Button mYesButton = (Button) dialog.findViewById(R.id.btn_yes);
        mYesButton.setText(R.string.app_anzhuang);
        mYesButton.setOnClickListener(new InstallClickListener(activity, dialog));
        Button mNoButton = (Button) dialog.findViewById(R.id.btn_no);
        mNoButton.setText(R.string.cancel);
        mNoButton.setOnClickListener(new InstallDialogDismissClickListener(dialog));
        dialog.show();
    }

    /**
     * Renames the finished file to the "_local" name, clearing any earlier "_local" copy so the
     * rename target is free, then starts the package installer on it. It then cancels the
     * notification posted with the same value 2 as in onDownloadFinished.
     */
    static void installApk(Context context) {
        String dir = MLCommonUtils.getExternalCacheDirectory(context).getPath();
        String oldName = String.format("%s_%d.apk", context.getPackageName(), latestVersionCode);
        String newName = String.format("%s_%d_local.apk", context.getPackageName(),
                latestVersionCode);
        File oldVersionFile = new File(dir, oldName);
        File newVersionFile = new File(dir, newName);
        if (newVersionFile.exists()) {
            newVersionFile.delete();
        }
        oldVersionFile.renameTo(newVersionFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(newVersionFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

        MLNotificationUtils.cancelNotification(context, 2);
    }

    public CharSequence getUpgradeText(int code) {
        CharSequence text = "";
        switch (code) {
        case TEXT_TITLE:
            text = this.context.getText(R.string.app_upgradeTitle);
            break;
        case TEXT_DETAIL:
            text = this.context.getText(R.string.app_upgradeDetail);
            break;
        case TEXT_YES:
            text = this.context.getText(R.string.app_upgradeYes);
            break;
        case TEXT_NO:
            text = this.context.getText(R.string.app_upgradeNo);
            break;
        case TEXT_DATE:
            text = this.context.getText(R.string.app_upgradeDate);
            break;
        case TEXT_FAILED:
            text = this.context.getText(R.string.app_upgradeFailed);
            break;
        case TEXT_DOWNLOADING:
            text = this.context.getText(R.string.app_upgradeDownloading);
            break;
        }
        return text;
    }

    public void onCancel() {
        if (upgradeListener != null) {
            upgradeListener.onUpgradeCancelled();
        }
    }

    /**
     * Runs the check in an UpgradeCheckTask so the network request stays off the UI thread.
     */
    public void checkForUpgrade(Activity activity) {
        new UpgradeCheckTask(this, activity).execute(new Void[0]);
    }

    public void setUpgradeListener(UpgradeListener listener) {
        this.upgradeListener = listener;
    }

    /**
     * The TEXT_DATE string is used as a format pattern whose single argument is the release time
     * printed in yyyy-MM-dd form.
     */
    protected String getReleaseDateText() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(releaseTime);
        cal.setTimeZone(TimeUtils.TIME_ZONE);
        CharSequence releaseDate = getUpgradeText(TEXT_DATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return String.format(releaseDate.toString(), format.format(cal.getTime()));
    }

    /**
     * Stops with a toast when there is no external cache directory, since the APK is written
     * there.
     */
    protected void startBackgroundDownload(Activity activity) {

        File externalCacheDir = MLCommonUtils.getExternalCacheDirectory(activity);
        if (externalCacheDir == null) {
            Toast.makeText(activity, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        final String tempFileName = String.format("%s_%d_temp.apk", activity.getPackageName(),
                latestVersionCode);
        Toast.makeText(activity, R.string.downloading_upgrade_in_background, Toast.LENGTH_SHORT)
                .show();

        // The URL is copied into a local value before the task is created, so the task gets the
        // value current at start.
        String downloadUrlTmp = this.downloadUrl;
        ApkDownloadTask downloadTask = new ApkDownloadTask(this, activity, tempFileName,
                downloadUrlTmp);
        downloadTask.execute(new Void[0]);
    }

    /**
     * Compares the installed version with the one last saved by requestGrayUpdate; with nothing
     * saved the default -1 makes this false. Example: installed 120 and saved 125 give true.
     */
    public boolean isRemoteVersionNewer(Context context) {
        PackageInfo pi = getPackageInfo(context);
        int remoteVersionCode = PreferenceUtils
                .getSettingInt(context, REMOTE_VERSION_KEY, -1);
        // Seeds the in-memory version from the settings when no check has run in this process, so
        // file names match the saved offer.
        if (latestVersionCode <= 0) {
            latestVersionCode = remoteVersionCode;
        }
        return pi != null && pi.versionCode < remoteVersionCode;
    }

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    /**
     * Skips the dialog when the activity is finishing, since a dialog cannot be attached to it
     * then.
     */
    public void showUpgradeDialogIfActive(Activity activity) {
        if (activity.isFinishing()) {
            Log.d("common/BasicVersionChecker", "the activity has been closed.");
        } else {
            showUpgradeDialog(activity);
        }
    }

    /**
     * Builds the temp and final names for latestVersionCode and passes both to deleteApkFiles,
     * whose filter decides what is removed. It then reports true only when a non-empty final APK
     * remains.
     */
    public boolean hasDownloadedApk(Context context) {
        final String tempFileName = String.format("%s_%d_temp.apk", context.getPackageName(),
                latestVersionCode);
        Set<String> fileNames = new HashSet<String>();
        fileNames.add(tempFileName);

        final String fileName = String.format("%s_%d.apk", context.getPackageName(),
                latestVersionCode);
        fileNames.add(fileName);

        // Without external storage there can be no downloaded file, so the answer is false.
        if (MLCommonUtils.getExternalCacheDirectory(context) == null) {
            return false;
        }

        deleteApkFiles(fileNames, context);

        String dir = MLCommonUtils.getExternalCacheDirectory(context).getPath();
        File file = new File(dir, fileName);

        // A zero-length final file counts as a failed download and is deleted.
        if (file.exists() && file.length() <= 0) {
            file.delete();
        }

        return file.exists() && file.length() > 0;
    }

    /**
     * Fills a full-screen dialog with the remark and wires Yes and No to listeners that share this
     * checker.
     */
    public void showUpgradeDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_PopupMessage);
        dialog.setContentView(R.layout.upgrade_dialog);
        View container = dialog.findViewById(R.id.container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        container.setLayoutParams(params);
        TextView mMessageView = (TextView) dialog.findViewById(R.id.upgrade_text);
        // For a forced upgrade the text starts with the title once the release time has passed, or
        // with the release date while it is still ahead, followed by a blank line and the remark.
        if (forceUpgrade) {
            StringBuilder content = new StringBuilder();
            if (releaseTime <= TimeUtils.currentTimeMillis()) {
                content.append(activity.getString(R.string.app_upgradeTitle));
            } else {
                content.append(getReleaseDateText());
            }
            content.append("\n\n").append(getRemark());
            mMessageView.setText(content.toString());
        } else {
            mMessageView.setText(getRemark());
        }

        dialog.findViewById(R.id.btn_yes)
                .setOnClickListener(new UpgradeConfirmListener(this, activity, dialog));
        dialog.findViewById(R.id.btn_no).setOnClickListener(
                new UpgradeDeclineListener(this, activity, dialog));

        // A forced dialog cannot be dismissed with Back; a non-forced one can.
        if (forceUpgrade) {
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new UpgradeCancelListener(this));
        } else {
            dialog.setCancelable(true);
        }
        dialog.show();
    }

    public boolean checkUpdate(Context context) {
        return requestGrayUpdate(context);
    }

    /**
     * Sends the account uuid together with app, platform, SDK level, release channel, device
     * model, current version and locale to the update endpoint. It returns true only when the
     * reply has code 0 and data.newUpdate is true. Network and JSON errors are logged and give
     * false.
     */
    public boolean requestGrayUpdate(Context context) {
        boolean findNewVersion = false;

        String userId = XiaoMiAccount.getInstance(context).getUuid();
        String uuid = userId;

        // The uuid goes both into the URL pattern and into the "uuid" and "unique" parameters.
        String url = String.format(NetworkEndpoints.CHECK_UPDATE_URL, uuid);
        List<NameValuePair> params = new ArrayList<NameValuePair>(10);
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("app", APP_NAME));
        params.add(new BasicNameValuePair("platform", PLATFORM_ANDROID));
        params.add(new BasicNameValuePair("system", String.valueOf(android.os.Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("channel", ReleaseChannelUtils.getReleaseChannel()));
        params.add(new BasicNameValuePair("device", android.os.Build.MODEL));
        params.add(new BasicNameValuePair("currentVersion", String.valueOf(getCurrentVersionCode(context))));
        params.add(new BasicNameValuePair("language", Locale.getDefault().toString()));
        params.add(new BasicNameValuePair("updateId", "0"));
        params.add(new BasicNameValuePair("unique", uuid));

        if (getCurrentVersionCode(context) == -1) {
            MiliaoStatistic.recordEvent(this.context, 1093);
        }

        try {
            Uri uri = Uri.parse(url);
            String resp = HttpRequestHelper.request(uri, params, context);
            // The last-check time is saved only when the server sent a non-empty reply.
            if (!TextUtils.isEmpty(resp)) {
                PreferenceUtils.setSettingLong(context,
                        "pref_last_version_check_time",
                        System.currentTimeMillis());
                MyLog.info("gray update result is: " + resp);
                JSONObject json = new JSONObject(resp);
                int errorCode = -1;
                // The value is assigned inside the test so the warning below can log the code that
                // was received.
                if ((errorCode = json.getInt("code")) == 0) {
                    json = json.getJSONObject("data");
                    if (json.getBoolean("newUpdate")) {
                        latestVersionCode = json.getInt("toVersion");
                        // isRemoteVersionNewer reads the offered version from the settings.
                        PreferenceUtils.putInt2(context, REMOTE_VERSION_KEY, latestVersionCode);
                        downloadUrl = json.getString("downloadUrl");
                        // optString gives an empty string when the reply has no remark.
                        remark = json.optString("remark");
                        findNewVersion = true;
                    }
                } else {
                    MyLog.warn("Failed to check gray update version url, the error code is " + errorCode);
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error("error in url...", e);
        } catch (IOException e) {
            MyLog.error("error in downloading...", e);
        } catch (JSONException e) {
            MyLog.warn("the json format is not expected, the exception message is "
                    + e.getMessage());
        }
        return findNewVersion;
    }

    /**
     * Uses only the in-memory version, so before a check sets it (-1) this returns false.
     */
    public boolean isUpgradeNeeded(Context context) {

        PackageInfo pi = getPackageInfo(context);

        return pi != null && pi.versionCode < latestVersionCode;

    }
}
