/*
 * Drives the in-app update flow; a subclass supplies the version URL, the apk URL, an optional
 * release-notes URL and the dialog texts by id. fetchVersionInfo parses the remote version XML
 * into the instance fields and stores remoteVersion in the default preferences. hasNewVersion and
 * checkForcedUpdate compare that value with the installed versionCode, and checkForcedUpdate also
 * sets mustUpgrade. showUpdateDialog then builds a dialog whose listeners call back into
 * downloadApk, installApk and onUpdateDismissed. Every apk file name is built from the package
 * name and remoteVersion, so remoteVersion must be set before downloading or installing.
 */
package com.xiaomi.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * <pre>
 * Basic version checker: fetches the remote version information, shows the update
 * dialog and downloads the new apk.
 * </pre>
 */
public abstract class VersionChecker {

    /**
     * Latest version code from the server. It is -1 until fetched and 0 after the user declines,
     * and it is part of every apk file name.
     */
    protected int remoteVersion = -1;
    /**
     * Installed versions at or below this one are forced to upgrade; see checkForcedUpdate.
     */
    protected int mustUpgradeVersion = -1;
    /**
     * Milliseconds, as given to Calendar.setTimeInMillis for display and compared with
     * TimeUtils.now(). Once this time is reached, a forced upgrade makes the dialog uncancelable
     * and declining ends the process.
     */
    protected long mustUpgradeDeadline = -1;
    protected String apkPath;
    /**
     * Set only by checkForcedUpdate; true means the installed version is at or below
     * mustUpgradeVersion.
     */
    protected boolean mustUpgrade = false;

    /**
     * Ids passed to getText, which the subclass maps to its title, body, button, date, toast and
     * progress texts.
     */
    public static final int MSG_TITLE = 1;
    public static final int MSG_MESSAGE = 2;
    public static final int MSG_POSITIVE = 3;
    public static final int MSG_NEGATIVE = 4;
    public static final int MSG_DATE = 5;
    public static final int MSG_FORCE_UPGRADE = 6;
    public static final int MSG_DOWNLOADING = 11;
    public static final int MSG_DOWNLOAD_FAILED = 12;
    private static final String LOG_TAG = "common/BasicVersionChecker";

    /**
     * Default-preferences key where fetchVersionInfo stores remoteVersion, so that hasNewVersion
     * can read it later without a new fetch.
     */
    public static final String KEY_REMOTE_VERSION = "remote_version";
    /**
     * Private preference file holding the recorded version code and the time it was first used.
     */
    private static final String PREF_NAME = "versionpref";
    private static final String KEY_PREF_VERSION = "prefVersion";
    private static final String KEY_PREF_FIRST_USAGE = "prefVersionFirstUsage";

    public abstract String getVersionUrl();

    public abstract String getApkUrl(int version);

    /**
     * Returns the text for one MSG_ id. The MSG_DATE text is used as a String.format pattern whose
     * only argument is the formatted date.
     */
    public abstract CharSequence getText(int id);

    /**
     * Hook called after the dialog is declined or cancelled, never after accepting.
     */
    public void onUpdateDismissed() {
        // nothing
    }

    /**
     * Release-notes URL for a version. Null, the default, makes fetchContent return an empty
     * string.
     */
    public String getContentUrl(int version) {
        return null;
    }

    /**
     * When set, declining or cancelling the dialog starts a silent download if a network is
     * available. The value is also passed to NetworkUtils.downloadToStream.
     */
    boolean autoDownload;

    /**
     * Builds the scrollable body of the dialog. Explicit content wins; otherwise the release notes
     * are fetched. A forced upgrade puts either the force text (deadline passed) or the deadline
     * sentence before the notes, separated by a blank line.
     */
    private View buildMessageView(Context context, String content) {
        TextView ret = new TextView(context);
        ret.setTextSize(15.0f);
        ret.setBackgroundColor(0);
        ret.setMovementMethod(ScrollingMovementMethod.getInstance());
        ret.setMaxHeight(200);
        ret.setPadding(20, 0, 10, 0);
        ret.setTextColor(Color.WHITE);
        if (content == null) {
            content = fetchContent(context);
        }

        // Turns CRLF line breaks into LF before display.
        content = content.replace("\r\n", "\n");

        if (mustUpgrade) {
            StringBuilder buf = new StringBuilder();
            if (mustUpgradeDeadline <= TimeUtils.now()) {
                buf.append(getText(MSG_FORCE_UPGRADE));
            } else {
                buf.append(getDeadlineText());
            }
            buf.append("\n\n").append(content);

            ret.setText(buf.toString());
        } else {
            ret.setText(content);
        }

        return ret;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    /**
     * Record the current version code and the time of its first usage into preference store.
     * @param context context
     */
    public static void recordVersion(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        int lastRecord = pref.getInt(KEY_PREF_VERSION, 0);
        int version = getVersionCode(context);
        // Writing only when the stored code differs keeps the first-usage time of each version.
        // Stored 5 and installed 6 stores 6 with the current time; later calls on 6 change
        // nothing. A fresh install compares against the default 0.
        if (lastRecord != version) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(KEY_PREF_FIRST_USAGE, TimeUtils.now());
            editor.putInt(KEY_PREF_VERSION, version);
            editor.commit();
        }
    }

    /**
     * Delete the files in the files directory that are accepted by {@link PatternFileFilter}
     * for the given pattern and names.
     * @param pattern
     * @param valid
     * @param context
     */
    public static void deleteFilesMatching(final String pattern, final Set<String> valid, Context context) {
        File dir = context.getFilesDir();
        // Only names that are in valid and also match pattern are listed; the loop below skips
        // directories.
        File[] matchs = dir.listFiles(new PatternFileFilter(valid, pattern));
        for (File f : matchs) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * Compare two version to check does exist a new version which can be updated.
     *
     * @param checker
     * @param context
     */
    public static boolean hasNewVersion(VersionChecker checker, Context context) {
        // Reads the last stored remote version, so no new fetch is needed. With nothing stored the
        // value is -1, which is never newer.
        PackageInfo packageInfo = getPackageInfo3(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int remoteVersion = preferences.getInt(KEY_REMOTE_VERSION, -1);
        // the remoteVersion may not initialized if failed to fetch the version information last time.
        if (checker != null && checker.remoteVersion <= 0) {
            checker.remoteVersion = remoteVersion;
        }

        // False when package info is missing. Installed 5 with stored 8 gives true.
        return packageInfo != null && (packageInfo.versionCode < remoteVersion);
    }

    /**
     * delete the apk files in the files directory.
     *
     * @param context
     */
    public static void deleteTempApks(Context context) {
        try {
            File dir = context.getFilesDir();
            if (dir != null && dir.exists()) {
                // ApkFileFilter matches every .apk name, so both temp and finished downloads are
                // removed.
                File[] files = dir.listFiles(new ApkFileFilter());
                for (File f : files) {
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "error in cleaning up tmp apk file...", e);
        }
    }

    protected static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo3(context);
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }

        // -1 means the package info could not be read.
        return -1;
    }

    // the result is counted in hours
    protected static int getDaysSinceFirstUsage(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREF_NAME, 0);
        long firstCheck = pref.getLong(KEY_PREF_FIRST_USAGE, 0);
        // Integer division truncates: 7,200,000 ms gives 2 and 5,399,999 ms gives 1. With no
        // record, firstCheck is 0, so the count runs from the epoch.
        return Long.valueOf((TimeUtils.now() - firstCheck) / (1000 * 60 * 60)).intValue();
    }

    public static PackageInfo getPackageInfo3(Context context) {
        try {
            // Looks up this app's own package; a NameNotFoundException is only logged and turns
            // into null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Opens the system installer, through a view intent with the package-archive MIME type, on
     * <package>_<remoteVersion>.apk in the files directory. That is the name DownloadCallback
     * gives a finished download.
     */
    final void installApk(Context context) {
        String fileName = String.format("%s_%d.apk", context.getPackageName(), remoteVersion);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(context.getFileStreamPath(fileName)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void showUpdateDialog(Activity context) {
        showDialogWithMessage(context, null);
    }

    public void showDialogWithMessage(Activity context, String message) {
        // On a finishing activity no dialog is shown and the skip is only logged.
        if (!context.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(buildMessageView(context, message))
                    .setTitle(getText(MSG_TITLE))
                    .setMessage(getText(MSG_MESSAGE))
                    .setPositiveButton(getText(MSG_POSITIVE), new PositiveClickListener(this, context))
                    .setNegativeButton(getText(MSG_NEGATIVE), new NegativeClickListener(this, context))
                    .setOnCancelListener(new CancelListener(this, context));
            // Past a forced deadline the dialog cannot be cancelled, which leaves only the two
            // buttons, and the negative one ends the process.
            if (mustUpgrade && mustUpgradeDeadline <= TimeUtils.now()) {
                builder.setCancelable(false);
            } else {
                builder.setCancelable(true);
            }
            builder.create().show();
        } else {
            Log.d(LOG_TAG, "the activity has been closed.");
        }
    }

    protected void downloadApk(Activity context, boolean silent) {
        // A silent download gets no progress dialog, and DownloadCallback then neither dismisses
        // one nor installs.
        ProgressDialog progressDialog = silent ? null
                : ProgressDialog.show(context, "", getText(MSG_DOWNLOADING), true);
        // Package com.app with remoteVersion 8 writes com.app_8_temp.apk, which is renamed to
        // com.app_8.apk on success.
        String tempName = String.format("%s_%d_temp.apk", context.getPackageName(), remoteVersion);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(tempName, Context.MODE_WORLD_READABLE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The download starts only if the temp file was opened.
        if (fos != null) {
            CharSequence failMessage = getText(MSG_DOWNLOAD_FAILED);
            NetworkUtils.downloadToStream(getApkUrl(remoteVersion), fos, context, autoDownload,
                    new DownloadCallback(this, context, silent, progressDialog, tempName, failMessage));
        }
    }

    /**
     * Formats mustUpgradeDeadline as yyyy-MM-dd with US digits and puts it into the MSG_DATE text.
     */
    protected String getDeadlineText() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mustUpgradeDeadline);
        calendar.setTimeZone(TimeUtils.timeZone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return String.format(getText(MSG_DATE).toString(), dateFormat.format(calendar.getTime()));
    }

    /**
     * download apk to files directory silently, which won't popup the progress bar.
     *
     * @param context
     */
    public void startSilentDownload(Activity context) {
        // On success the callback renames the file but installs nothing, so isApkDownloaded can
        // find the apk later.
        downloadApk(context, true);
    }

    /**
     * Fetch the version's information ,<br/>
     * and record the remote version in the shared preference.
     * @param context
     */
    public boolean fetchVersionInfo(Context context) {
        try {
            URL url = new URL(getVersionUrl());
            String versionInfo = NetworkUtils.fetchString(context, url);
            // An empty response leaves all fields and the stored preference unchanged.
            if (!TextUtils.isEmpty(versionInfo)) {
                VersionXmlHandler xmlHandler = new VersionXmlHandler();
                xmlHandler.parseXml(versionInfo);
                // Values the XML leaves out come back from the handler as 0 or null and replace
                // earlier values. A deadline of 0 counts as already passed.
                remoteVersion = xmlHandler.getAppVersion();
                mustUpgradeVersion = xmlHandler.getMustUpgradeVersion();
                mustUpgradeDeadline = xmlHandler.getMustUpgradeDeadline();
                apkPath = xmlHandler.getApkPath();

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // Storing the value lets hasNewVersion use it later without a fetch.
                editor.putInt(KEY_REMOTE_VERSION, remoteVersion);
                editor.commit();
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "error in url...", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "error in downloading...", e);
            return false;
        }
        return true;
    }

    public boolean checkForcedUpdate(Context activity) {
        boolean ret = false;
        PackageInfo pi = getPackageInfo3(activity);
        // Installed 5, remote 8 and mustUpgradeVersion 6 give true with mustUpgrade true;
        // installed 7 gives true with mustUpgrade false. With no newer version, mustUpgrade keeps
        // its old value.
        if (pi != null && pi.versionCode < remoteVersion) {
            ret = true;
            mustUpgrade = (pi.versionCode <= mustUpgradeVersion);
        }

        return ret;
    }

    public String fetchContent(Context context) {
        String contentUrl = getContentUrl(remoteVersion);

        // Starts empty, so a missing URL or a fetch that throws yields an empty string.
        String content = "";
        if (!TextUtils.isEmpty(contentUrl)) {
            try {
                content = NetworkUtils.fetchString(context, new URL(contentUrl));
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "error in url...", e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "error in downloading...", e);
            }
        }

        return content;
    }

    public boolean isApkDownloaded(Context context) {
        // delete the old apk file.
        String fileName = String.format("%s_%d.apk", context.getPackageName(), remoteVersion);
        Set<String> validFiles = new HashSet<String>();
        validFiles.add(fileName);
        deleteFilesMatching("[a-zA-Z0-9_]+.apk", validFiles, context);

        String filePath = context.getFilesDir().getPath();
        File file = new File(filePath, fileName);
        // Checks for the final, renamed download for remoteVersion, not the temp file.
        return file.exists();
    }
}
