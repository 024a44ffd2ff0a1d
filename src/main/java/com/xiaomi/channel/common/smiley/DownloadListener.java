/*
 * Transfer callback for a smiley package download that relays events to two SmileyDownloadPanel
 * references: picker receives progress and status updates, while panel decides through
 * isPanelShowing whether UI work happens and supplies the grid to refresh. UI changes are wrapped
 * in runnables posted to the main handler or passed to Activity.runOnUiThread.
 */
package com.xiaomi.channel.common.smiley;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

public class DownloadListener implements TransferListener {
    final SmileyDownloadPanel picker;
    Context context;
    SmileyDownloadPanel panel;
    boolean finished;

    public DownloadListener(SmileyDownloadPanel picker, Context context, SmileyDownloadPanel panel) {
        this.picker = picker;
        this.finished = false;
        this.context = context;
        this.panel = panel;
    }

    @Override
    public void onStart2() {
        if (this.context != null) {
            CommonApplication.getMainHandler().post(new DownloadFailedRunnable(this));
        }
    }

    @Override
    public void onProgress(long bytesDownloaded, long total) {
        // Progress is forwarded only when the context is an Activity, which runOnUiThread needs,
        // and the panel is showing; other updates are dropped.
        if (this.context != null && panel.isPanelShowing() && this.context instanceof Activity) {
            ((Activity)this.context).runOnUiThread(new ProgressRunnable(this, bytesDownloaded));
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onMessage(String path) {
        // path names the downloaded archive; everything below runs only when unzipping it into
        // SmileyParser.baseDir succeeds, so on failure the archive stays and no toast is shown.
        if (CommonUtils.unzip(path, SmileyParser.baseDir))
        {
            if (SmileyUtils.isDownloading()) {
                // The just-downloaded flags are set only while SmileyUtils reports a download in
                // progress; DownloadToastRunnable reads sJustDownloaded to pick its message.
                SmileyUtils.sJustDownloaded = true;
                SmileyUtils.sDownloaded = true;
            }
            File file = new File(path);
            if (file != null && file.exists()) {
                file.delete();
            }
            if (this.context != null) {
                CommonApplication.getMainHandler().post(new DownloadToastRunnable(this));
            }
            if (this.context != null && panel.isPanelShowing() && this.context instanceof Activity) {
                ((Activity)this.context).runOnUiThread(new RefreshGridRunnable(this));
            }
        }
    }
}
