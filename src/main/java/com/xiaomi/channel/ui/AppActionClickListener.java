/*
 * Handles a tap on an app row's action button. For an installed incremental package it asks for
 * confirmation before removal, and for a downloadable or updatable app it starts a network
 * download and leaves the screen. Each instance holds the row's views and flags as computed by
 * AppListAdapter, and DownloadListener and UninstallConfirmListener reach those views and the app
 * through their parent field. When the download finishes, the result goes to the NetworkCallback
 * passed in, which the adapter supplies as an AppInstallCallback.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.NetworkCallback;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

class AppActionClickListener implements View.OnClickListener {
    final boolean installed;
    final OpenAppInfo app;
    /**
     * AppListAdapter passes its upgradable flag here and its installable flag into canUpdate;
     * either one makes onClick start a download.
     */
    final boolean canDownload;
    final boolean canUpdate;
    final TextView progressView;
    final AppListAdapter adapter;
    final TextView actionButton;
    final View itemView;
    final NetworkCallback callback;

    AppActionClickListener(AppListAdapter adapter, boolean installed, OpenAppInfo app, boolean canDownload, boolean canUpdate, TextView progressView, TextView actionButton, View itemView, NetworkCallback callback) {
        super();
        this.adapter = adapter;
        this.installed = installed;
        this.app = app;
        this.canDownload = canDownload;
        this.canUpdate = canUpdate;
        this.progressView = progressView;
        this.actionButton = actionButton;
        this.itemView = itemView;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // With the adapter's flags, installed is true only for a downloaded app that is not
        // upgraded, and then both download flags are false, so at most one of the two branches
        // below acts.
        if(this.installed) {
            // Removal checks for the SD card first and returns after a short toast when it is
            // unavailable, so no dialog appears.
            if(CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(this.adapter.activity.context, this.adapter.activity.context.getString(R.string.app_need_sdcard_to_remove), Toast.LENGTH_SHORT).show();
                return;
            }

            if("incr".equals(this.app.packageType)) {
                new AlertDialog.Builder(this.adapter.activity.context).setMessage(((CharSequence)this.adapter.activity.context.getString(R.string.app_confirm_unins, new Object[]{this.app.appName}))).setPositiveButton(R.string.app_xiezai, new UninstallConfirmListener(this)).setNegativeButton(R.string.cancel, null).create().show();
            }
            else if("full".equals(this.app.packageType)) {
                // full packages are not removed here
            }
        }

        if(this.canDownload || this.canUpdate) {
            if(CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(this.adapter.activity.context, this.adapter.activity.context.getString(R.string.app_need_sdcard_to_add), Toast.LENGTH_SHORT).show();
                return;
            }

            // The button is hidden and the progress label shown before the task starts; the
            // runnables posted by DownloadListener swap them back.
            this.progressView.setVisibility(View.VISIBLE);
            this.actionButton.setVisibility(View.INVISIBLE);
            DownloadListener downloadListener = new DownloadListener(this);
            // The app is saved as a zip named by its id under the HTML directory, using the
            // small-files host map. The finished task leaves the manager, so that the installed app
            // opens from its cell instead of being downloaded again.
            AppGlobals.networkManager.startTask(this.app.appId, this.app.downloadUrl, Constants.htmlDir + "/" + this.app.appId + ".zip", downloadListener, false, true, false, HostManager.getHostMap(this.adapter.activity.context, HostGroup.SMALL_FILES), this.callback);
            OpenAppManager.refresh(this.adapter.activity.context);
            Toast.makeText(this.adapter.activity.context, "开始下载", Toast.LENGTH_SHORT).show();
            // The activity finishes right after the task is queued and the manager refreshed, and
            // the download is left to the network manager.
            this.adapter.activity.finish();
        }
    }
}
