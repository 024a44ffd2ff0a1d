/*
 * Deletes cached image files on external storage that no message, reminder or wall post still
 * references, reporting progress through notifications. onHandleIntent first walks every
 * attachment row, checking the message table by ext_id, then the reminder table, then the wall
 * table. A hit records the thumbnail names in keepFileNames, and a miss deletes the row with its
 * file and thumbnails. It then sweeps the images and images/thumbnail folders, deleting each file
 * whose extension-stripped name is not in keepFileNames. A finally block records the duration and
 * posts a CleanUpResultNotifier built with this service.
 */
package com.xiaomi.channel.tongUi.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.MLNotificationUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;

/**
 * sdcard上缓存的图片文件清理
 */
public class MLSdcardCleanUpService extends IntentService {

    /**
     * Both paths are fixed at class load from the external storage root. The thumbnail folder sits
     * inside the images folder, and the images sweep only deletes plain files, so it leaves that
     * subfolder in place.
     */
    private static String IMAGES_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "miliao" + File.separator + "images";
    private static String THUMBNAIL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "miliao" + File.separator + "images" + File.separator + "thumbnail";

    /**
     * Names of thumbnails still in use, filled during the database pass and read by both folder
     * sweeps. Entries are only added, never removed, for the life of the instance.
     */
    private HashSet<String> keepFileNames = new HashSet<String>();

    /**
     * Static so isRunning works without an instance. It is set true only after the sd card checks
     * pass, and cleared both in the finally block and in onDestroy.
     */
    private static boolean running = false;

    /**
     * Running totals across the database pass and both folder sweeps. Each file's length is read
     * before its delete, since File.length returns 0 once the file is gone.
     */
    long deletedCount = 0;
    long deletedBytes = 0;
    long durationMillis = 0;
    /**
     * Shows megabytes with at most two decimals and no grouping. For example, 1572864 bytes / 1024
     * / 1024 = 1.5 prints as "1.5".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#####.##");

    public MLSdcardCleanUpService() {
        super("MLSdcardCleanUpService");
        // With redelivery off, a pass cut short by a process kill is not restarted with the same
        // intent.
        setIntentRedelivery(false);
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping leftover millis. For
     * example, 3725400 gives 1, 2 and 5, each followed by its localized unit string.
     */
    final String formatDuration(long duration) {
        long hours = duration / (1000 * 60 * 60);
        long minutes = (duration % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = ((duration % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        StringBuilder result = new StringBuilder().append(hours).append(getString(R.string.hour)).append(minutes)
                .append(getString(R.string.minute)).append(seconds).append(getString(R.string.second));
        return result.toString();
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag on teardown as well, in addition to the finally block.
        running = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An unavailable card is checked before an unmounted one. Either case only posts a toast
        // on the main thread and returns before running is set, so no cursors are opened and no
        // result is posted.
        if (CommonUtils.isSdCardUnavailable()) {
            CommonApplication.getMainHandler().post(new SdcardUnavailableToast(this));
            return;
        } else if (CommonUtils.isSdCardUnmounted()) {
            CommonApplication.getMainHandler().post(new SdcardUnmountedToast(this));
            return;
        }

        Intent i = new Intent();
        MLNotificationUtils.showMessageNotification(i, AppGlobals.getApplication(), null,
                getString(R.string.pref_clean_up_sdcard_title), getString(R.string.sdcard_clean_begin), false, false,
                0, 3);

        // durationMillis is computed from this in finally, so it also covers a pass that throws.
        final long timeBegin = System.currentTimeMillis();
        running = true;
        Cursor cursorAtt = null;
        Cursor cursorMsg = null;
        Cursor cursorRemind = null;
        Cursor cursorWall = null;
        try {
            // Four full-table queries with no selection. The loops below match ids in memory, so
            // the work grows with attachments times rows in the other tables.
            cursorAtt = getContentResolver().query(WifiMessage$Sms.ATTACHMENT_URI, WifiMessage.Att.projection, null,
                    null, null);
            cursorMsg = getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "_id" }, null, null,
                    null);
            cursorRemind = getContentResolver().query(WifiMessage$Remind.CONTENT_URI, new String[] { "attachment_id" },
                    null, null, null);
            cursorWall = getContentResolver().query(WallProvider.CONTENT_URI, new String[] { "att_id" },
                    null, null, null);
            // If any query returns null, the database pass is skipped but the folder sweeps still
            // run with an empty keepFileNames. Every plain file in both folders is then deleted.
            if (cursorAtt != null && cursorMsg != null && cursorRemind != null && cursorWall != null) {
                // 从数据库中清理
                cursorAtt.moveToFirst();
                // For each attachment, the message table is checked first, then reminders, then
                // wall posts. The first match keeps it, and only an attachment referenced by none
                // of them is deleted.
                while (!cursorAtt.isAfterLast()) {
                    boolean inMsgTbl = false;
                    Attachment att = WifiMessage$Sms.cursorToAttachment(cursorAtt);
                    // Only a positive ext_id is looked up among messages. A value of 0 or less
                    // goes straight to the reminder check.
                    if ((cursorAtt.getLong(cursorAtt.getColumnIndex("ext_id")) > 0)) {
                        // Each inner cursor is rewound per attachment, since the previous row may
                        // have left it mid-table or past the end.
                        cursorMsg.moveToFirst();
                        while (!cursorMsg.isAfterLast()) {
                            // ext_id is matched against the message _id, so ext_id 42 matches the
                            // message row whose _id is 42.
                            if (cursorMsg.getLong(0) == cursorAtt.getLong(cursorAtt.getColumnIndex("ext_id"))) {
                                inMsgTbl = true;
                                // Keeps both the thumbnail and its mid-size name. A referenced
                                // attachment with an empty thumbnail adds nothing, so the sweeps
                                // treat any files for it as unused.
                                if (att != null && !TextUtils.isEmpty(att.thumbnail)) {
                                    keepFileNames.add(att.thumbnail);
                                    keepFileNames.add(CommonUtils.getMidThumbnailName(att.thumbnail));
                                }
                                break;
                            }

                            cursorMsg.moveToNext();
                        }
                    }
                    if (!inMsgTbl) {
                        boolean isRemindAtt = false;
                        cursorRemind.moveToFirst();
                        while (!cursorRemind.isAfterLast()) {
                            // Reminders refer to attachments through attachment_id, which is
                            // compared with the attachment's own _id rather than its ext_id.
                            if (cursorRemind.getLong(0) == cursorAtt.getLong(cursorAtt.getColumnIndex("_id"))) {
                                isRemindAtt = true;
                                if (att != null && !TextUtils.isEmpty(att.thumbnail)) {
                                    keepFileNames.add(att.thumbnail);
                                    keepFileNames.add(CommonUtils.getMidThumbnailName(att.thumbnail));
                                }
                                break;
                            }
                            cursorRemind.moveToNext();
                        }
                        if (!isRemindAtt) {
                            boolean isWallAtt = false;
                            cursorWall.moveToFirst();
                            while (!cursorWall.isAfterLast()) {
                                // Wall rows refer to attachments the same way, through att_id
                                // matched against the attachment _id.
                                if (cursorWall.getLong(0) == cursorAtt.getLong(cursorAtt.getColumnIndex("_id"))) {
                                    isWallAtt = true;
                                    if (att != null && !TextUtils.isEmpty(att.thumbnail)) {
                                        keepFileNames.add(att.thumbnail);
                                        keepFileNames.add(CommonUtils.getMidThumbnailName(att.thumbnail));
                                    }
                                    break;
                                }

                                cursorWall.moveToNext();
                            }
                            if (!isWallAtt) {
                                // A null att is skipped, so its row stays in the table.
                                if (att != null) {
                                    // Files are removed only when the row delete reports success.
                                    // A failed row delete leaves both the row and its files.
                                    if (WifiMessage.Att.deleteAttachments(this, "_id =?",
                                            new String[] { String.valueOf(att.attachmentId) })) {
                                        // 删除附件对应的本地文件
                                        if (!TextUtils.isEmpty(att.title)) {
                                            // att.title is used as the full path of the
                                            // attachment's local file.
                                            File fileToDelete = new File(att.title);
                                            long fileLength = fileToDelete.length();
                                            if (fileToDelete.delete()) {
                                                MyLog.log("sdcard clean (database): " + att.title);
                                                deletedCount++;
                                                deletedBytes += fileLength;
                                                i = new Intent();
                                                // Progress text gets the running count and size, so
                                                // 3 files totalling 2621440 bytes show as 3 and
                                                // "2.5MB".
                                                MLNotificationUtils
                                                        .showMessageNotification(
                                                                i,
                                                                AppGlobals.getApplication(),
                                                                null,
                                                                getString(R.string.pref_clean_up_sdcard_title),
                                                                getString(
                                                                        R.string.sdcard_clean_progress,
                                                                        deletedCount,
                                                                        sizeFormat.format(deletedBytes / 1024.0d / 1024.0d)
                                                                                + "MB"), false, false, 0,
                                                                3);
                                            }
                                        }
                                        // 删除附件的缩略图文件
                                        if (MediaTypeChecker.isValidMediaType(MediaTypes.getMediaType(att.url))) {
                                            // Thumbnails are removed only when the url's media
                                            // type passes MediaTypeChecker. The main-thumbnail
                                            // delete updates the totals but posts no notification,
                                            // unlike the mid-thumbnail delete below.
                                            String thumbnailPath = AttachmentUtils
                                                    .getThumbnailPath(att.thumbnail);
                                            if (!TextUtils.isEmpty(thumbnailPath)) {
                                                File fileToDelete = new File(thumbnailPath);
                                                long fileLength = fileToDelete.length();
                                                if (fileToDelete.delete()) {
                                                    MyLog.log("sdcard clean (database): " + thumbnailPath);
                                                    deletedCount++;
                                                    deletedBytes += fileLength;
                                                }

                                                // The mid thumbnail is tried whenever the main path
                                                // is non-empty, whether or not the main delete
                                                // succeeded.
                                                String midThumbnailName = CommonUtils
                                                        .getMidThumbnailName(att.thumbnail);
                                                String midPath = AttachmentUtils
                                                        .getThumbnailPath(midThumbnailName);
                                                fileToDelete = new File(midPath);
                                                fileLength = fileToDelete.length();
                                                if (fileToDelete.delete()) {
                                                    MyLog.log("sdcard clean (database): " + midPath);
                                                    deletedCount++;
                                                    deletedBytes += fileLength;
                                                    i = new Intent();
                                                    MLNotificationUtils
                                                            .showMessageNotification(
                                                                    i,
                                                                    AppGlobals.getApplication(),
                                                                    null,
                                                                    getString(R.string.pref_clean_up_sdcard_title),
                                                                    getString(
                                                                            R.string.sdcard_clean_progress,
                                                                            deletedCount,
                                                                            sizeFormat
                                                                                    .format(deletedBytes / 1024.0d / 1024.0d)
                                                                                    + "MB"), false, false, 0,
                                                                    3);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Advances only after all three checks and any deletes for this row are done.
                    cursorAtt.moveToNext();
                }
            }

            // 从images文件夹中清理
            File imagesDirFile = new File(IMAGES_DIR);
            // listFiles returns null when the folder is missing or unreadable, and the sweep is
            // then skipped.
            File[] files = imagesDirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        // Strips only the last extension: "abc.jpg" becomes "abc", "a.b.png"
                        // becomes "a.b", and a name with no dot is kept whole.
                        int dotIndex = fileName.lastIndexOf(".");
                        String keepName = fileName.subSequence(0, dotIndex >= 0 ? dotIndex : fileName.length())
                                .toString();
                        // Any file whose base name was not recorded is deleted, including files
                        // that no attachment row ever pointed at.
                        if (!keepFileNames.contains(keepName)) {
                            String path = file.getAbsolutePath();
                            long fileLength = file.length();
                            if (file.delete()) {
                                MyLog.log("sdcard clean (images folder): " + path);
                                deletedCount++;
                                deletedBytes += fileLength;
                                i = new Intent();
                                MLNotificationUtils
                                        .showMessageNotification(
                                                i,
                                                AppGlobals.getApplication(),
                                                null,
                                                getString(R.string.pref_clean_up_sdcard_title),
                                                getString(
                                                        R.string.sdcard_clean_progress,
                                                        deletedCount,
                                                        sizeFormat.format(deletedBytes / 1024.0d / 1024.0d)
                                                                + "MB"), false, false, 0,
                                                3);
                            }
                        }
                    }
                }
            }

            // 从images/thumbnail文件夹中清理
            File thumbnailDirFile = new File(THUMBNAIL_DIR);
            // The same sweep for the thumbnail subfolder, checked against the same keepFileNames.
            files = thumbnailDirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        int dotIndex = fileName.lastIndexOf(".");
                        String keepName = fileName.subSequence(0, dotIndex >= 0 ? dotIndex : fileName.length())
                                .toString();
                        if (!keepFileNames.contains(keepName)) {
                            String path = file.getAbsolutePath();
                            long fileLength = file.length();
                            if (file.delete()) {
                                MyLog.log("sdcard clean (images/thumbnail folder): " + path);
                                deletedCount++;
                                deletedBytes += fileLength;
                                i = new Intent();
                                MLNotificationUtils
                                        .showMessageNotification(
                                                i,
                                                AppGlobals.getApplication(),
                                                null,
                                                getString(R.string.pref_clean_up_sdcard_title),
                                                getString(
                                                        R.string.sdcard_clean_progress,
                                                        deletedCount,
                                                        sizeFormat.format(deletedBytes / 1024.0d / 1024.0d)
                                                                + "MB"), false, false, 0,
                                                3);
                            }
                        }
                    }
                }
            }

        } finally {
            // Runs after success or an exception. It records the elapsed time, posts the result
            // notifier to the main thread and clears running, then closes the cursors in reverse
            // order of opening.
            durationMillis = System.currentTimeMillis() - timeBegin;
            CommonApplication.getMainHandler().post(new CleanUpResultNotifier(this));
            running = false;

            if (cursorWall != null) {
                cursorWall.close();
            }
            if (cursorRemind != null) {
                cursorRemind.close();
            }
            if (cursorMsg != null) {
                cursorMsg.close();
            }
            if (cursorAtt != null) {
                cursorAtt.close();
            }
        }
    }
}
