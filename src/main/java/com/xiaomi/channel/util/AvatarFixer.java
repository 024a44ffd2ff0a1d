/*
 * Repairs the avatar cache on disk under /sdcard/miliao/avatars/ and gives an Activity ways to
 * start that work. FixAvatarsTask runs in the background in up to three steps. When scanning
 * buddies, it first collects the md5 of every name each cached buddy's avatar may use (via
 * listBuddyAvatars) and deletes top-level files not in that set. It then moves each file whose
 * first two characters are letters or digits and which decodes as a bitmap into a subdirectory
 * named by those two characters, and deletes the rest. When scanning, it finally prunes those
 * subdirectories with the same set. ClearAvatarCacheTask just deletes every entry in the
 * directory. Both tasks report progress and completion as notifications that open
 * ChannelLauncherActivity.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.ui.FixAvatarsActivity;

import java.util.ArrayList;
import java.util.Map;
import android.os.AsyncTask;
import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel_mface.R;
import java.io.File;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import java.util.HashSet;
import java.util.Iterator;

public class AvatarFixer {

    /**
     * Get list of ids of all cached buddies.
     * 
     * @param context
     *            Context object.
     * @return List of buddies' ids.
     */
    public static ArrayList<String> listBuddyAvatars(Context context) {

        // BuddyCache is initialized before it is read. The lock is taken on the map fetched first,
        // the map is fetched again inside the lock, and each entry's accountId is copied into a
        // new list.
        BuddyCache.initialize(context);
        Map<String, BuddyEntry> accMap = BuddyCache.getAccountMap();
        ArrayList<String> result = new ArrayList<String>();
        synchronized (accMap) {
            accMap = BuddyCache.getAccountMap();

            for (BuddyEntry entry : accMap.values()) {
                result.add(entry.accountId);
            }
        }

        return result;
    }

    public static void showFixDialog(Activity activity) {
        // The activity is passed as both constructor arguments.
        AvatarFixerDialog dialog = new AvatarFixerDialog(activity, activity);
        dialog.show();
    }

    public static void openFixAvatarsActivity(Activity activity) {
        Intent i = new Intent(activity, FixAvatarsActivity.class);
        activity.startActivity(i);
    }


    /**
     * Deletes every entry directly inside the avatar directory without looking at names, then
     * posts a completion notification.
     */
    public static class ClearAvatarCacheTask extends AsyncTask<Void, String, Void> {

        protected Activity activity;

        public ClearAvatarCacheTask(Activity activity) {
            this.activity = activity;
        }

        protected Void doInBackground(Void... args) {

            // Got to run this in the background.
            File avatarDir = new File(FixAvatarsTask.AVATAR_DIR_PATH);
            // If the directory is missing or cannot be listed there is nothing to do, and the task
            // still finishes normally.
            if (avatarDir.exists() && avatarDir.isDirectory()) {

                File[] files = avatarDir.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                        // Progress uses the zero-based index, so three files report 0/3, 1/3 and
                        // 2/3.
                        publishProgress(String.format("%d/%d", i, files.length));
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showCacheClearedNotice(result);
        }

        @Override
        protected void onProgressUpdate(String... status) {
            showClearProgressNotice(status);
        }

        protected void showCacheClearedNotice(Void result) {

            Intent intent = new Intent(activity, ChannelLauncherActivity.class);

            MLNotificationUtils.showMessageNotification(intent, activity, activity.getText(R.string.fixing_avatars),
                    activity.getText(R.string.fix_avatars),
                    activity.getText(R.string.fix_avatars_complete), false, false, 0, 3);

        }

        protected void showClearProgressNotice(String... args) {

            Intent intent = new Intent(activity, ChannelLauncherActivity.class);
            // Each update posts a notification whose text is the latest status string, args[0].
            MLNotificationUtils.showMessageNotification(intent, activity, activity.getText(R.string.clearing_avatar_cache),
                    activity.getText(R.string.fix_avatars), args[0], false, false,
                    0, 3);

        }

    }

    /**
     * The constructor copies both flags; stepNumber stays 1 and appears only in the progress text
     * from clearUnlistedFiles.
     */
    public static class FixAvatarsTask extends AsyncTask<Void, String, Void> {

        /**
         * Also kept as a string because paths are built by joining strings; ClearAvatarCacheTask
         * reads it too.
         */
        protected final static String AVATAR_DIR_PATH = "/sdcard/miliao/avatars/";
        protected final static File AVATAR_DIR = new File(AVATAR_DIR_PATH);
        protected Activity activity;
        protected boolean scanBuddies;
        protected boolean rebuildNames;
        protected int stepNumber;

        public FixAvatarsTask(Activity activity, boolean scanBuddies, boolean rebuildNames) {
            this.activity = null;
            this.scanBuddies = false;
            this.rebuildNames = false;
            stepNumber = 1;
            this.activity = activity;
            this.scanBuddies = scanBuddies;
            // rebuildNames can only be true when scanBuddies is true, since names are collected
            // only while scanning buddies.
            this.rebuildNames = scanBuddies && rebuildNames;
        }

        protected Void doInBackground(Void... args) {

            String[] fileNames;

            if (AVATAR_DIR.exists() && AVATAR_DIR.isDirectory()) {
                int i;
                HashSet<String> validNames = null;

                // validNames stays null when not scanning; steps 1 and 3 are both skipped then, so
                // clearUnlistedFiles never receives null from this method.
                if (scanBuddies) {
                    validNames = new HashSet<String>();
                    Context context = activity;
                    ArrayList<String> buddies = AvatarFixer.listBuddyAvatars(context);
                    int total = buddies.size();
                    i = 0;

                    for (Iterator<String> it = buddies.iterator(); it.hasNext();) {
                        String buddyId = it.next();
                        BuddyEntryDetail detail = WifiMessage$Buddy.getDetailByAccount(buddyId,
                                activity);
                        // A buddy with no stored detail adds nothing to validNames.
                        if (detail != null) {

                            ArrayList<String> names = collectAvatarNames(detail, rebuildNames);
                            for (String name : names) {
                                // clearUnlistedFiles compares plain file names against this set,
                                // so only files named by one of these hashes survive the pruning
                                // steps.
                                String hashCode = com.loopj.android.image.CacheKeyUtils.md5(name);
                                validNames.add(hashCode);
                            }

                        }
                        publishProgress(String.format("Step 1: %d/%d", ++i, total));
                    }

                    // Step 1 prunes the top-level files before step 2 moves the survivors into
                    // subdirectories.
                    clearUnlistedFiles(AVATAR_DIR, validNames);
                }

                // Listed after step 1, so files already deleted are not visited again.
                fileNames = AVATAR_DIR.list(new NonDirectoryFilter(this));

                int count = fileNames.length;
                i = 0;
                for (String fileName : fileNames) {
                    String path = AVATAR_DIR_PATH + "/" + fileName;
                    File file = new File(path);
                    try {
                        boolean validName = isValidAvatarName(fileName);
                        if (validName) {
                            // Only names that pass isValidAvatarName and decode as a bitmap are
                            // moved; for example, "ab12cd" goes to AVATAR_DIR_PATH/ab/ab12cd.
                            Bitmap bitmap = BitmapFactory.decodeFile(path);

                            if (bitmap != null) {
                                String newDirPath = AVATAR_DIR_PATH + "/" + fileName.substring(0, 2);
                                String newFilePath = newDirPath + "/" + fileName;
                                File newDir = new File(newDirPath);

                                // A plain file with the subdirectory's name is removed so that
                                // mkdirs can create the directory.
                                if (newDir.exists() && !newDir.isDirectory()) {
                                    // Can't be a file.
                                    newDir.delete();
                                }

                                if (!newDir.exists())
                                    newDir.mkdirs();

                                File newFile = new File(newFilePath);
                                file.renameTo(newFile);
                            }
                        }
                    } catch (Exception e) {
                        MyLog.log(String.format("Can't fix this avatar (%d/%d), deleting it.", i,
                                count), e);
                    } finally {
                        // Always deletes the original path. After a successful rename nothing is
                        // left there; otherwise files with invalid names, files that fail to
                        // decode, and files that threw are removed.
                        file.delete();
                    }

                    i++;
                    // Step 2 reports only every tenth file.
                    if (i % 10 == 0)
                        publishProgress(String.format("Step 2: %d/%d", i, count));
                }

                if (scanBuddies) {
                    // Step 3 applies the same set to every subdirectory, including the ones made
                    // in step 2.
                    File[] dirs = AVATAR_DIR.listFiles(new DirectoryFilter(this));
                    if (dirs != null) {
                        // Clean up each subdirectory.
                        int total = dirs.length;
                        i = 0;

                        for (File dir : dirs) {
                            clearUnlistedFiles(dir, validNames);
                            publishProgress(String.format("Step 3: %d/%d", ++i, total));
                        }
                    }

                }

            }
            return null;
        }

        /**
         * includeStranger receives the rebuildNames flag. When it is true, only
         * detail.entry.photoUrl is expanded; otherwise each name from getNames is expanded, giving
         * three entries for each valid name.
         */
        protected ArrayList<String> collectAvatarNames(BuddyEntryDetail detail,
                boolean includeStranger) {

            ArrayList<String> result = new ArrayList<String>();
            ArrayList<String> names = detail.getNames();
            if (includeStranger) {
                // Only the avatar is expanded in this case, and the getNames list is not
                // used.
                result.addAll(expandAvatarNames(detail.entry.photoUrl));
            } else {
                for (String avatarName : names) {
                    ArrayList<String> expansion = expandAvatarNames(avatarName);
                    result.addAll(expansion);
                }
            }

            return result;
        }

        /**
         * Deletes plain files in dir whose names are not in the set and leaves subdirectories
         * alone. A dir that is not a directory, or a null set, is treated as a failed check rather
         * than as nothing to do.
         */
        protected void clearUnlistedFiles(File dir, HashSet<String> validFileNames) {

            if (dir.isDirectory() && validFileNames != null) {
                File files[] = dir.listFiles();

                int total = files.length;
                int i = 0;
                for (File file : files) {
                    if (!file.isDirectory()) {
                        String fileName = file.getName();
                        if (!validFileNames.contains(fileName)) {
                            file.delete();
                            // Progress is posted for each deletion, and i counts every entry seen;
                            // for example, deleting the second of five entries reports 1/5.
                            publishProgress(activity.getString(R.string.clear_avatar_step)
                                    + String.valueOf(stepNumber) + ": "
                                    + String.valueOf(i) + "/" + String.valueOf(total));
                        }
                    }
                    i++;
                }

            } else {
                MyLog.d("Fatal error in clearFilesInPath. ");
                CommonUtils.check(false);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            onFixFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... status) {
            onFixProgress(status);
        }

        /**
         * Sets pref_key_avatars_fixed to true once the background work returns, then posts the
         * completion notification.
         */
        protected void onFixFinished(Void result) {
            PreferenceUtils.putBoolean2(AppGlobals.getApplication(),
                    "pref_key_avatars_fixed", true);

            Intent intent = new Intent(activity, ChannelLauncherActivity.class);

            MLNotificationUtils.showMessageNotification(intent, activity, activity.getText(R.string.clearing_avatar_cache),
                    activity.getText(R.string.fix_avatars),
                    activity.getText(R.string.avatar_cache_cleared), false, false, 0, 3);

        }

        protected void onFixProgress(String... args) {

            Intent intent = new Intent(activity, ChannelLauncherActivity.class);
            MLNotificationUtils.showMessageNotification(intent, activity, activity.getText(R.string.fixing_avatars),
                    activity.getText(R.string.fix_avatars), args[0], false, false,
                    0, 3);

        }

        /**
         * Accepts names whose first two characters are letters or digits: "ab.png" passes, while
         * "a" (too short) and "_x1" fail. These two characters become the subdirectory name in
         * step 2.
         */
        protected boolean isValidAvatarName(String fileName) {

            boolean result;
            result = false;
            if (fileName.length() >= 2) {
                char dir1 = fileName.charAt(0);
                char dir2 = fileName.charAt(1);
                result = (Character.isLetterOrDigit(dir1) && Character.isLetterOrDigit(dir2));
            }

            return result;
        }

        /**
         * Returns the original name followed by its thumbnail and original-size names from
         * PhotoNameUtil, or an empty list when CommonUtils.isValid rejects the name.
         */
        protected ArrayList<String> expandAvatarNames(String orig) {

            ArrayList<String> result = new ArrayList<String>();
            if (CommonUtils.isValid(orig)) {
                String thumbnail = PhotoNameUtil.getThumbnailName(orig);
                String large = PhotoNameUtil.getOrigName(orig);

                result.add(orig);
                result.add(thumbnail);
                result.add(large);
            }

            return result;
        }

    }
}
