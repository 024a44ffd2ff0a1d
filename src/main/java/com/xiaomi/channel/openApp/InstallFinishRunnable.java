/*
 * Runs on the UI thread after DownloadCallback.onMessage. It restores the cell title to the app
 * name and hides the progress bar and shade. If the app is found downloaded, it opens the app
 * locally with the dialog's source fields and dismisses the dialog.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.view.View;

class InstallFinishRunnable implements Runnable {
    final DownloadCallback holder;

    InstallFinishRunnable(DownloadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.titleView.setText(holder.appInfo.appName);
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.shadeView.setVisibility(View.INVISIBLE);
        if (OpenAppUtils.isAppDownloaded(holder.adapter.owner.context, holder.appInfo)) {
            OpenAppUtils.openLocalApp((Activity) holder.adapter.owner.context,
                    holder.adapter.owner.sourceId, holder.adapter.owner.sourceExtra,
                    holder.adapter.owner.type,
                    holder.appInfo.appId, "");
            holder.adapter.owner.dismiss();
        }
    }
}
