/*
 * Prompt window offering to download a companion app package. onCreate attaches the skip and
 * download listeners, and startDownload saves the APK into the external cache directory through
 * DownloadMiliaoTask. A static isDownloading flag stops a second call from starting another
 * download while one is already in progress.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.DownloadMiliaoTask;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;

public class MibaUpgradeActivity extends Activity {
    /**
     * Debug builds use the debug URL; either one passes through CommonUtils.resolveUrl before the
     * download starts.
     */
    public static final String UPDATE_URL = BuildSettings.IS_DEBUG ? "http://apk.update.example/topic/miba-debug.apk"
            : "http://dl.download.example/apk/miba-0.apk";

    public static final String TOPIC_PACKAGE_NAME = "com.xiaomi.topic";
    public static final String TOPIC_APK_FILE_NAME = "com.xiaomi.topic.apk";

    public static final int STATE_IDLE = 1;
    public static final int STATE_DOWNLOADING = 2;
    /**
     * Takes a process-wide id from CommonApplication.nextId when the class loads.
     */
    public static final int BUILD_CHANNEL = CommonApplication.nextId();

    static boolean isDownloading = false;

    /**
     * Returns true only when a download task was started. With no external cache directory it
     * shows a toast and returns false; while a download is flagged as running it returns false
     * without a message.
     */
    public static boolean startDownload(Activity activity) {
        File dir = MLCommonUtils.getExternalCacheDirectory(activity);
        if (dir == null) {
            Toast.makeText(activity, R.string.miba_sdcard_is_busy, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (isDownloading) {
            return false;
        }
        // Set before the task starts, so a repeat tap during the download returns false.
        isDownloading = true;
        File temp = new File(dir, TOPIC_APK_FILE_NAME);
        // from the download host that the host settings give
        new DownloadMiliaoTask(activity, CommonUtils.resolveUrl(activity, UPDATE_URL), temp,
                new MibaDownloadCallback(activity, dir)).execute();
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Pins the window to the top of the screen at the full display width.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = display.getWidth();
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miba_upgrade_activity);
        findViewById(R.id.skip).setOnClickListener(new UpgradeLaterClickListener(this));
        findViewById(R.id.download).setOnClickListener(new UpgradeConfirmClickListener(this));
    }
}
