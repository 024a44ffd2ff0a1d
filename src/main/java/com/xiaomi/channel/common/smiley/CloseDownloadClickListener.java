/*
 * Handles the cancel button of the download panel: it stops the running emoji pack download and
 * switches the panel from the progress view back to the download prompt.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.data.AppGlobals;

final class CloseDownloadClickListener implements View.OnClickListener {

    final LinearLayout emojiLayout;

    final LinearLayout downloadLayout;

    CloseDownloadClickListener(LinearLayout emojiLayout, LinearLayout downloadLayout) {
        this.emojiLayout = emojiLayout;
        this.downloadLayout = downloadLayout;
    }

    @Override
    public void onClick(View v) {
        // The task is cancelled by the same shared key that startDownload registered and that
        // isDownloading queries.
        AppGlobals.networkManager.cancelTask(SmileyUtils.DOWNLOAD_TASK_KEY);
        emojiLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
    }
}
