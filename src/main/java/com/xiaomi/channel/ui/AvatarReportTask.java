/*
 * Builds an avatar report on external storage in a background task. For each buddy listed by
 * AvatarFixer it fetches the buddy detail, downloads every avatar photo, re-encodes it as JPEG at
 * quality 80 and appends one tab-separated line to manifest.txt. onPreExecute shows a
 * non-cancelable progress dialog. After each buddy a "count/total" string is published and
 * replaces the dialog message on the UI thread, and onPostExecute dismisses the dialog. The dialog
 * field is set only in onPreExecute, which runs before the other callbacks.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.sync.BuddySyncer;
import com.xiaomi.channel.util.AvatarFixer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

class AvatarReportTask extends AsyncTask<Void, String, Void> {
  protected Context context;
  
  protected ProgressDialog progressDialog;
  
  final AvatarReportClickListener parent;
  
  AvatarReportTask(AvatarReportClickListener parent) {
    this.parent = parent;
    this.context = parent.activity;
  }
  
  @Override
  protected Void doInBackground(Void... args) {
    try {
      ArrayList<String> buddyIds = AvatarFixer.listBuddyAvatars(this.context);
      int total = buddyIds.size();
      int count = 0;
      (new File("/sdcard/miliao/avatar_report/")).mkdirs();
      File descriptionFile = new File("/sdcard/miliao/avatar_report/manifest.txt");
      descriptionFile.createNewFile();
      // FileWriter truncates manifest.txt, so each run replaces the previous report instead of
      // appending to it.
      FileWriter writer = new FileWriter(descriptionFile);
      Iterator<String> iterator = buddyIds.iterator();
      while (iterator.hasNext()) {
        // The detail is taken from .first of the fetch result; a buddy with a null detail writes
        // no lines but is still counted in the progress.
        BuddyEntryDetail detail = (BuddyEntryDetail)BuddySyncer.fetchBuddyDetail(WifiMessage$Buddy.getDetailByAccount(iterator.next(), this.context).entry, 0L, true).first;
        if (detail != null) {
          // download each avatar, re-encode it as JPEG and record both sizes
          for (String photoName : detail.getNames()) {
            String photoUrl = PhotoNameUtil.getPhotoUrl(photoName);
            // Both file names come from the md5 of the photo name, so the same photo maps to the
            // same pair of files on every run.
            String origFileName = com.loopj.android.image.CacheKeyUtils.md5(photoName) + "_orig";
            String jpegFileName = com.loopj.android.image.CacheKeyUtils.md5(photoName) + "_jpeg";
            File originFile = new File("/sdcard/miliao/avatar_report/" + origFileName);
            originFile.createNewFile();
            long startTs = System.currentTimeMillis();
            boolean success = HttpRequestHelper.downloadFileWithHosts(this.context, null, photoUrl, originFile, null, false, null, false);
            long downloadTime = System.currentTimeMillis();
            long downloadDelta = downloadTime - startTs;
            // A failed download or an undecodable file is skipped without a manifest line, and the
            // original file created above stays on disk.
            if (!success)
              continue; 
            Bitmap originBitmap = BitmapFactory.decodeFile(originFile.getAbsolutePath());
            if (originBitmap == null)
              continue; 
            FileOutputStream jpegOutputStream = new FileOutputStream("/sdcard/miliao/avatar_report/" + jpegFileName);
            originBitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpegOutputStream);
            jpegOutputStream.close();
            long originSize = originFile.length();
            long jpegSize = (new File("/sdcard/miliao/avatar_report/" + jpegFileName)).length();
            // The columns are url, download milliseconds, original file name, original bytes, JPEG
            // file name and JPEG bytes; for example, a 2000 ms download of a 40000-byte photo
            // writes 2000 and 40000 in the second and fourth columns.
            writer.write(photoUrl + "\t");
            writer.write(String.valueOf(downloadDelta) + "\t");
            writer.write(origFileName + "\t");
            writer.write(String.valueOf(originSize) + "\t");
            writer.write(jpegFileName + "\t");
            writer.write(String.valueOf(jpegSize) + "\n");
          } 
        } 
        // Flushing once per buddy keeps the finished buddies' lines on disk even if a later buddy
        // throws.
        writer.flush();
        // Progress is published once per buddy, so the third of ten buddies shows "3/10".
        publishProgress(new String[] { String.valueOf(++count) + "/" + String.valueOf(total) });
      } 
      writer.close();
    } catch (IOException e) {
      MyLog.error("Error when generating avatars report. ", e);
    } 
    return null;
  }
  
  protected void dismissProgress(Void args) {
    this.progressDialog.dismiss();
  }
  
  @Override
  protected void onPostExecute(Void args) {
    dismissProgress(args);
  }
  
  @Override
  protected void onPreExecute() {
    // ProgressDialog.show must run on the UI thread, which onPreExecute guarantees.
    this.progressDialog = ProgressDialog.show(this.context, null, "正在生成好友头像分析报告");
    this.progressDialog.setCancelable(false);
    this.progressDialog.setMessage("正在初始化");
  }
  
  @Override
  protected void onProgressUpdate(String... msgs) {
    updateProgressMessage(msgs);
  }
  
  protected void updateProgressMessage(String... msgs) {
    // Only the first published string is shown, and each update replaces the previous message.
    this.progressDialog.setMessage(msgs[0]);
  }
}
