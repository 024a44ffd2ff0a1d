/*
 * Starts the emoji pack download when the download button is tapped, but only after checking that
 * external storage is mounted, writable and not full; otherwise it only shows an alert. On a start
 * it hides the prompt layout and shows the progress layout, resets the label and bar to zero, and
 * makes sure the target directory exists. It then hands the transfer to SmileyUtils.startDownload
 * with a SmileyDownloadCallback bound to the same bar and label, and that callback drives the
 * progress display and the unpacking from then on.
 */
package com.xiaomi.channel.common.smiley;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

final class DownloadClickListener implements View.OnClickListener {

    final Context context;

    final TextView sizeText;

    final LinearLayout contentLayout;

    final LinearLayout progressLayout;

    final ProgressBar progressBar;

    final View anchorView;

    /**
     * Passed on to the callback as its dialog; the callback updates the bar and refreshes the
     * panel only while this is non-null.
     */
    final SmileyDialog holder;

    DownloadClickListener(Context context, TextView sizeText, LinearLayout contentLayout,
            LinearLayout progressLayout, ProgressBar progressBar, View anchorView,
            SmileyDialog holder) {
        this.context = context;
        this.sizeText = sizeText;
        this.contentLayout = contentLayout;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
        this.anchorView = anchorView;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Unavailable or read-only storage is checked before free space, so a missing card always
        // gets the no-storage message and never the storage-full one.
        if (CommonUtils.isSdCardUnavailable()||CommonUtils.isSdCardReadOnly()) {
            new AlertDialog.Builder(context).setTitle(ResourceIds.smiley_download_dialog_title)
                    .setMessage(ResourceIds.smiley_download_no_storage)
                    .setPositiveButton(ResourceIds.ok, null).show();
        } else {
            if (CommonUtils.isSdCardFull()) {
                new AlertDialog.Builder(context).setTitle(ResourceIds.smiley_download_dialog_title)
                        .setMessage(ResourceIds.smiley_download_storage_full).setPositiveButton(ResourceIds.ok, null)
                        .show();
            } else {
                // 刷新标签的显示
                sizeText.setText(context.getString(ResourceIds.smiley_download_progress, 0, SmileyUtils.EMOJI_COUNT));
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);

                // The zip is saved inside SmileyParser.baseDir, the same directory the callback
                // later unzips into.
                File dir = new File(SmileyParser.baseDir);
                // 判断文件夹是否存在
                if ((!dir.exists() || !dir.isDirectory())) {
                    // prepareDirectory runs only when the directory had to be created here, not on
                    // every download.
                    dir.mkdirs();
                    CommonUtils.prepareDirectory(dir);
                }

                File saveFile = new File(SmileyParser.baseDir + "/emoji_h.zip");
                // Reset so that a bar left at a value from an earlier run starts again from zero.
                progressBar.setProgress(0);

                SmileyUtils.startDownload(anchorView, "http://downloads.example/emoji/emoji_h.zip", saveFile, context,
                        new SmileyDownloadCallback(context, progressBar, sizeText, holder));
            }
        }
    }
}
