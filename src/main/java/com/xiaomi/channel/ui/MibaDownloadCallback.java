/*
 * Reports the download of com.xiaomi.topic.apk through notifications. onProgress shows the
 * percentage. onMessage clears MibaUpgradeActivity.isDownloading and shows a notification whose
 * intent views the APK in apkDir as a package archive. onComplete clears the flag and shows a
 * failure notification.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;

final class MibaDownloadCallback implements TransferListener {
  final Activity activity;
  final File apkDir;
  
  MibaDownloadCallback(Activity activity, File apkDir) {
    this.activity = activity;
    this.apkDir = apkDir;
  }
  
  @Override
  public void onStart2() {
    MibaUpgradeActivity.isDownloading = false;
  }

  @Override
  public void onProgress(long progress, long maxSize) {
    // Multiplying by 100 before dividing keeps whole-number precision: for 512 of 2048 bytes,
    // 51200 / 2048 gives 25.
    int progressPercent = (int) (100 * progress / maxSize);
    String message = activity.getString(R.string.download_miba_progress, progressPercent);
    Intent i = new Intent();
    MLNotificationUtils.showMessageNotification(i,
        activity, null, activity.getString(R.string.download_miba),
        message, false, false, 0, 3);
  }

  @Override
  public void onMessage(String msg) {
    MibaUpgradeActivity.isDownloading = false;
    Intent i = new Intent(Intent.ACTION_VIEW);
    // The install intent points at this fixed file name inside apkDir.
    i.setDataAndType(Uri.fromFile(new File(apkDir, "com.xiaomi.topic.apk")),
        "application/vnd.android.package-archive");
    MLNotificationUtils.showMessageNotification(i,
        activity, null, activity.getString(R.string.miba_download_succeed),
        activity.getString(R.string.miba_click_to_install), true, false, 0, 3);
  }

  @Override
  public void onComplete() {
    MibaUpgradeActivity.isDownloading = false;
    Intent i = new Intent();
    MLNotificationUtils.showMessageNotification(i,
        activity, null, activity.getString(R.string.miba_download_failed),
        null, false, false, 0, 3);
  }
}
