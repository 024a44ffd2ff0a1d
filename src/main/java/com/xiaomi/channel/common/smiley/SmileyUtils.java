/*
 * Static helpers shared by the smiley panel: they save and load the recent smiley list in
 * preferences, start and query the single emoji pack download, wire up the panel's tabs and
 * download buttons, and decide whether the downloaded pack is present. Download state lives in the
 * static flags sDownloaded and sJustDownloaded, which the adapters and callbacks read.
 * checkDownloaded sets sDownloaded by comparing the number of files in the resource directories
 * with a count stored in a file, and saveDownloadedCount writes that count. Starting, cancelling,
 * progress and running checks all go through the one task key.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SmileyUtils {
    /**
     * Upper bound on the entries saveRecent writes; any later entries in the list are dropped.
     */
    private static final int MAX_RECENT = 12;
    private static final String RECENT_SEPARATOR = ";";
    private static final String PREF_KEY_RECENT = "pref_key_recent_used_emoj";
    public static final String PREF_KEY_LAST_TAB = "pref_key_smiley_last_tab";
    public static final String DOWNLOAD_TASK_KEY = "!@#$%^&!@#$%^";
    /**
     * Expected zip size in bytes, used as the divisor when scaling progress onto the bar in place
     * of the transfer's own total.
     */
    public static final int ZIP_SIZE_BYTES = 1174724;
    public static final int EMOJI_COUNT = 1147;
    public static boolean sDownloaded = false;
    // 标记是否是刚下载过 Smiley
    public static boolean sJustDownloaded = false;
    // 所依赖的tab id
    public static int[] TAB_IDS = { IdRes.tab_one_icon, IdRes.tab_two_icon,
            IdRes.tab_three_icon, IdRes.tab_four_icon, IdRes.tab_five_icon };

    /**
     * 清除Smiley的最近使用记录
     */
    public static void clearRecent(Context context) {
        PreferenceUtils.removePreference(context, PREF_KEY_RECENT);
    }

    /**
     * 保存最近使用的Smiley记录，最多保存MAX_RECENT个
     */
    public static void saveRecent(Context context, List<String> emoticons) {
        // A null or empty list writes nothing, so the earlier saved list stays; only clearRecent
        // erases it. Each name is followed by the separator, so [a, b] is stored as "a;b;".
        if (emoticons != null && !emoticons.isEmpty()) {
            int max = MAX_RECENT;
            StringBuffer sb = new StringBuffer();
            int i = 0;
            for (String str : emoticons) {
                sb.append(str);
                sb.append(RECENT_SEPARATOR);
                i++;
                // Stops after MAX_RECENT names, so only the first twelve entries of the list are
                // kept.
                if (i >= max) {
                    break;
                }
            }
            PreferenceUtils.putString2(context, PREF_KEY_RECENT, sb.toString());
        }
    }

    /**
     * 下载
     */
    public static void startDownload(View anchorView, String path, File saveFile, Context context,
            TransferListener callback) {
        // 开始下载的时候发个toast
        Toast.makeText(context, context.getString(ResourceIds.smiley_download_started), Toast.LENGTH_SHORT).show();
        AppGlobals.networkManager.startTask(DOWNLOAD_TASK_KEY, path, saveFile.getAbsolutePath(), callback, true, true,
                true);
    }

    public static void setupPanel(SmileyDialog holder, View view, EditText editText, Context context) {
        // Refreshes sDownloaded before any adapter is built, because the grids count downloaded
        // files only when that flag is true.
        checkDownloaded(context);
        TabClickListener tabListener = new TabClickListener(holder, editText, context);
        // The same tab listener is also stored on the holder as its confirm listener.
        holder.confirmListener = tabListener;
        view.findViewById(IdRes.tab_one_icon).setOnClickListener(tabListener);
        view.findViewById(IdRes.tab_two_icon).setOnClickListener(tabListener);
        view.findViewById(IdRes.tab_five_icon).setOnClickListener(tabListener);
        view.findViewById(IdRes.tab_three_icon).setOnClickListener(tabListener);
        view.findViewById(IdRes.tab_four_icon).setOnClickListener(tabListener);

        LinearLayout emojiLayout = (LinearLayout) view.findViewById(IdRes.download_prompt_layout);
        LinearLayout downloadLayout = (LinearLayout) view.findViewById(IdRes.download_progress_layout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(IdRes.download_progress_bar);
        Button continueButton = (Button) view.findViewById(IdRes.download_button);
        Button cancelButton = (Button) view.findViewById(IdRes.cancel_download_button);

        TextView statusHintView = (TextView) view.findViewById(IdRes.download_hint_text);
        statusHintView.setText(context.getString(ResourceIds.smiley_download_hint, EMOJI_COUNT));
        TextView progressText = (TextView) view.findViewById(IdRes.download_progress_text);
        
        // When a download is already running, the bar and label are restored from the bytes
        // downloaded so far. A new callback is then added as a progress listener on the running
        // task, so it updates these views.
        if (isDownloading()){
            long progress = AppGlobals.networkManager.getDownloadedLength(DOWNLOAD_TASK_KEY);
            // Example: 587362 bytes give 587362 * 90 / 1174724 = 45 on the bar.
            progressBar.setProgress((int)progress * 90 / ZIP_SIZE_BYTES);
            String text = context.getString(ResourceIds.smiley_download_progress, progress / 1024L, EMOJI_COUNT);
            progressText.setText(text);
            SmileyDownloadCallback callback = new SmileyDownloadCallback(context, progressBar,
                    progressText, holder);
            AppGlobals.networkManager.addProgressListener(DOWNLOAD_TASK_KEY, callback);
        }

        // The download button gets a listener only while the pack is missing; once the pack is
        // downloaded it is left without one.
        if (!sDownloaded) {
            continueButton.setOnClickListener(new DownloadClickListener(context, progressText,
                    emojiLayout, downloadLayout, progressBar, view, holder));
        }

        // Cancel swaps the layouts back and stops the task by its key.
        cancelButton.setOnClickListener(new CloseDownloadClickListener(emojiLayout, downloadLayout));

        // Opens the tab saved under PREF_KEY_LAST_TAB, defaulting to the first. The stored value
        // is used directly as an index into TAB_IDS, so it must be 0 to 4.
        tabListener.onClick(view.findViewById(TAB_IDS[PreferenceUtils.getInt2(context, PREF_KEY_LAST_TAB, 0)]));
    }

    /**
     * 判断是否在下载
     */
    public static boolean isDownloading() {
        return AppGlobals.networkManager.isRunning(DOWNLOAD_TASK_KEY);
    }

    /**
     * 获取最近使用的表情
     */
    public static LinkedList<String> loadRecent(Context context) {
        // The stored string is parsed by SmileyParser.findEmoticons rather than split on the
        // separator here.
        String emojString = PreferenceUtils.getString3(context, PREF_KEY_RECENT, "");
        SmileyParser manager = SmileyParser.getInstance();
        return manager.findEmoticons(emojString);
    }

    /**
     * Writes the total number of entries across all resource directories to the count file, for
     * example 400 + 500 + 247 = 1147. If any directory is missing it writes nothing and returns
     * false.
     */
    public static boolean saveDownloadedCount() {
        File countFile = new File(SmileyParser.countFilePath);
        DataOutputStream dos;
        int count, i;
        File temp;
        boolean result = true;

        try {

            count = 0;

            for (i = 0; i < SmileyParser.resourceDirs.length; i++) {
                temp = new File(SmileyParser.resourceDirs[i]);
                if ((!temp.exists() || !temp.isDirectory())) {
                    result = false;
                    break;
                }
                count += temp.listFiles().length;
            }

            if (result) {
                dos = new DataOutputStream(new FileOutputStream(countFile));
                dos.writeInt(count);
                dos.close();
            }
        } catch (IOException e) {
            // An I/O failure also returns false, so neither caller sets the downloaded flags from
            // this call.
            result = false;
            MyLog.error(e);
        }

        return result;
    }

    public static void checkDownloaded(Context context) {
        // Without readable and writable storage, the pack counts as absent.
        if (CommonUtils.isSdCardUnavailable()||CommonUtils.isSdCardReadOnly()) {
            sDownloaded = false;
        } else {
            boolean result = false;

            // 存在下载完成的标志时，删除标志并重新统计保存文件数
            boolean exists = PreferenceUtils.getBoolean2(context, "smiley_downloaded", false);
            // A pending downloaded marker is used only once: it is removed and the count file is
            // rewritten. If that succeeds the check ends here; otherwise it falls through to the
            // count file check.
            if (exists) {
                PreferenceUtils.removePreference(context, "smiley_downloaded");
                if (saveDownloadedCount()) {
                    sDownloaded = true;
                    return;
                }
            }
    
            File countFile = new File(SmileyParser.countFilePath);
            // 再根据countFile来判断文件是否存在
            if (countFile.exists() && countFile.isFile()) {
    
                try {
                    DataInputStream dis = new DataInputStream(new FileInputStream(countFile));
                    int count = dis.readInt();
                    dis.close();
    
                    int i = 0;
                    int fileCount = 0;
                    int decodedPack = 0;
                    File temp;
    
                    for (i = 0; i < SmileyParser.resourceDirs.length; i++) {
                        temp = new File(SmileyParser.resourceDirs[i]);
                        if (temp.exists() && temp.isDirectory()) {
                            fileCount += temp.listFiles().length;
                            decodedPack++;
                        }
                    }
    
                    // The pack counts as present only if every resource directory exists and their
                    // total file count equals the saved count; a single extra or missing file
                    // makes it absent.
                    if (decodedPack == SmileyParser.resourceDirs.length && count == fileCount) {
                        result = true;
                    }
    
                } catch (IOException e) {
                    // A read failure leaves result false, so sDownloaded becomes false.
                    MyLog.error(e);
                }
            }
    
            sDownloaded = result;
        }
    }
}
