/*
 * Receives transfer events for the emoji pack download and turns them into UI work. Progress
 * reports become DownloadProgressRunnable posts on the activity's UI thread. A finished file is
 * unzipped into SmileyParser.baseDir, counted, deleted, announced with a toast and followed by a
 * panel refresh. The context, bar, label and dialog fields are shared with the runnables it
 * creates, which read them through this object. Updates that need an Activity are skipped when the
 * context is not one or when no dialog was given.
 */
package com.xiaomi.channel.common.smiley;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

/**
 * 下载Pack的回调函数 主要用于显示下载进度，以及在下载成功之后解压相应的代码
 */
public class SmileyDownloadCallback implements TransferListener {
    Context context;
    ProgressBar progressBar;
    TextView sizeText;
    Dialog dialog;

    boolean finished = false;

    public SmileyDownloadCallback(Context context, ProgressBar progressBar, TextView sizeText,
            Dialog dialog) {
        this.context = context;
        this.progressBar = progressBar;
        this.sizeText = sizeText;
        this.dialog = dialog;
    }

    @Override
    public void onStart2() {
        if (context != null) {
            // Posted through the main handler, so the runnable runs on the main thread whichever
            // thread calls onStart2.
            CommonApplication.getMainHandler().post(new LoadErrorToast(this));
        }
    }

    @Override
    public void onProgress(long downloadedSize, long totalSize) {
        // Only the downloaded size is forwarded: totalSize is ignored, and the runnable scales
        // against the fixed ZIP_SIZE_BYTES instead.
        if (context != null && dialog != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new DownloadProgressRunnable(this, downloadedSize));
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onMessage(String path) {
        // Everything below runs only when the unzip succeeds; after a failed unzip the zip file
        // stays on disk and no toast or refresh is posted.
        if (CommonUtils.unzip(path, SmileyParser.baseDir)) {
            // The downloaded flags change only when every resource directory exists and their file
            // count was written, so a partial unpack leaves sDownloaded false.
            if (SmileyUtils.saveDownloadedCount()) {
                SmileyUtils.sJustDownloaded = true;
                SmileyUtils.sDownloaded = true;
            }
            File file = new File(path);
            if (file != null && file.exists()) {
                // The zip is removed after extraction whether or not the count step succeeded.
                file.delete();
            }
            if (context != null) {
                // The result toast needs only a context, while the panel refresh below also needs
                // an Activity and a dialog.
                CommonApplication.getMainHandler().post(new DownloadResultRunnable(this));
            }
            if (context != null && dialog != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new PanelLayoutRefresher(this));
            }
        }
    }

}
