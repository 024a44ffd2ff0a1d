/*
 * Finishes a download started by VersionChecker.downloadApk, but only while the activity is alive.
 * For visible downloads it closes the progress dialog. On success it renames the temp file to its
 * final name and, unless the download was silent, starts installation. On failure it deletes the
 * partial file and shows the failure toast. If a forced upgrade's deadline has passed, it also
 * ends the process.
 */
package com.xiaomi.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Process;
import android.widget.Toast;

import java.io.File;

class DownloadCallback implements ResultCallback {

    final VersionChecker checker;
    final Activity activity;
    final boolean silent;
    final ProgressDialog progressDialog;
    final String apkTempName;
    final CharSequence failMessage;

    DownloadCallback(VersionChecker checker, Activity activity, boolean silent,
            ProgressDialog progressDialog, String apkTempName, CharSequence failMessage) {
        this.checker = checker;
        this.activity = activity;
        this.silent = silent;
        this.progressDialog = progressDialog;
        this.apkTempName = apkTempName;
        this.failMessage = failMessage;
    }

    @Override
    public void onResult(boolean success) {
        // A finishing activity gets no UI work and no file handling, so the temp file is left as
        // it is.
        if (!activity.isFinishing()) {
            if (!silent) {
                progressDialog.dismiss();
            }

            String filePath = activity.getFilesDir().getPath();
            File tmpFile = new File(filePath, apkTempName);
            if (success) {
                if (tmpFile.exists()) {
                    // For package com.app and remoteVersion 8, com.app_8_temp.apk becomes
                    // com.app_8.apk, the name installApk and isApkDownloaded look for.
                    String fileName = String.format("%s_%d.apk", activity.getPackageName(), checker.remoteVersion);
                    tmpFile.renameTo(new File(filePath, fileName));
                }
                if (!silent) {
                    checker.installApk(activity);
                }
            } else {
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }

                if (!silent) {
                    Toast.makeText(activity, failMessage, Toast.LENGTH_LONG).show();
                }

                // A failed download cannot get around a forced upgrade whose deadline has passed:
                // the app closes instead of running the old version.
                if (checker.mustUpgrade && checker.mustUpgradeDeadline <= TimeUtils.now()) {
                    activity.finish();
                    Process.killProcess(Process.myPid());
                }
            }
        }
    }
}
