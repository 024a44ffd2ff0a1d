/*
 * Decides what a tap on an app cell does, based on the app's packageType and the task state held
 * by AppGlobals.networkManager. An empty packageType opens the app directly. An existing task is
 * either reported as busy or resumed. An upgraded incr package shows an install-or-update dialog;
 * otherwise its local copy is opened. The callbacks and status view come from
 * OpenAppAdapter.getView, so resumed or newly started downloads report to the same cell.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.NetworkCallback;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class ItemClickListener implements View.OnClickListener {
    /**
     * This cell's install callback. It is registered as the state listener on resume and handed to
     * startTask by DownloadClickListener.
     */
    final NetworkCallback callback;
    /**
     * The cell's title view, which also serves as the status text while a download runs.
     */
    final TextView statusView;
    final OpenAppItem itemData;
    final OpenAppInfo appInfo;
    /**
     * Progress listener for this cell, passed on to startTask through DownloadClickListener.
     */
    final TransferListener progressCallback;
    final OpenAppAdapter adapter;

    ItemClickListener(OpenAppAdapter adp, OpenAppInfo info, NetworkCallback callback,
            TextView text, OpenAppItem item, TransferListener listener) {
        adapter = adp;
        appInfo = info;
        this.callback = callback;
        statusView = text;
        itemData = item;
        progressCallback = listener;
    }

    @Override
    public void onClick(View v) {
        // No packageType means nothing needs downloading. The app is opened with empty source
        // fields and type m, and the dialog stays open.
        if (TextUtils.isEmpty(appInfo.packageType)) {
            OpenAppUtils.openApp((Activity) adapter.owner.context,
                    "", "", "m", appInfo.appId);
        } else if (AppGlobals.networkManager.hasTask(appInfo.appId)) {
            // A paused download is resumed; pending or completed ones cannot be resumed from
            // here, so the user is asked to wait instead.
            if (AppGlobals.networkManager.isWaiting(appInfo.appId)
                    || AppGlobals.networkManager.isComplete(appInfo.appId)) {
                Toast
                        .makeText(adapter.owner.context,
                                R.string.me_downloading_please_wait,
                                Toast.LENGTH_SHORT).show();
            } else {
                // Resuming is refused without a usable SD card, with the same message as a fresh
                // install.
                if (CommonUtils.isSdCardUnavailable()) {
                    Toast.makeText(
                            adapter.owner.context,
                            adapter.owner.context
                                    .getString(R.string.app_need_sdcard_to_install),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The state listener is set before resuming, so completion of the resumed task
                    // reaches this cell's InstallCallback.
                    AppGlobals.networkManager.setStateListener(appInfo.appId, callback);
                    AppGlobals.networkManager.resumeTask(appInfo.appId);
                    statusView.setText(R.string.app_downloading);
                }
            }
        } else if ("incr".equals(appInfo.packageType)) {
            if (CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(
                        adapter.owner.context,
                        adapter.owner.context.getString(R.string.app_need_sdcard_to_use),
                        Toast.LENGTH_SHORT).show();
            } else {
                // An upgraded incr app is not opened; the user must first confirm a new download
                // in the dialog.
                if (appInfo.isUpgraded()) {
                    MyLog.debug("UPDATE app has Update!! name = " + appInfo.appName);
                    View updateDialogView = ((Activity) adapter.owner.context).getLayoutInflater()
                            .inflate(R.layout.install_or_update_dialog, null);
                    ((ImageView) updateDialogView.findViewById(R.id.icon))
                            .setImageDrawable(itemData.icon);
                    ((TextView) updateDialogView.findViewById(R.id.app_name)).setText(itemData.title);
                    ((TextView) updateDialogView.findViewById(R.id.app_size)).setText("(" + appInfo.size + ")");
                    ((TextView) updateDialogView.findViewById(R.id.app_desc)).setText(appInfo.appDesc);
                    final Dialog updateDialog = new Dialog(adapter.owner.context, R.style.Theme_EmptyDialog);
                    updateDialog.setContentView(updateDialogView);
                    LinearLayout cont = (LinearLayout) updateDialog.findViewById(R.id.container);
                    ViewGroup.LayoutParams layoutParams = cont.getLayoutParams();
                    // Fixes the dialog container at 280 dp converted to pixels, for example 560 px
                    // at density 2.0.
                    layoutParams.width = (int) (adapter.owner.context.getResources()
                            .getDisplayMetrics().density * 280.0f);
                    cont.setLayoutParams(layoutParams);
                    // Both button listeners get this listener as parent, which lets them reach
                    // appInfo, the callbacks and the adapter.
                    updateDialogView.findViewById(R.id.download).setOnClickListener(
                            new DownloadClickListener(this, updateDialog));
                    View.OnClickListener cancelClickListener = new CancelClickListener(this, updateDialog);
                    updateDialogView.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
                    updateDialog.show();
                } else {
                    // An app that is not upgraded opens only if isAppDownloaded reports it
                    // present; otherwise the tap does nothing.
                    if (OpenAppUtils.isAppDownloaded(adapter.owner.context, appInfo)) {
                        OpenAppUtils.openLocalApp((Activity) adapter.owner.context,
                                adapter.owner.sourceId, adapter.owner.sourceExtra,
                                adapter.owner.type,
                                appInfo.appId, "");
                        adapter.owner.dismiss();
                    }
                }
            }
        } else if ("full".equals(appInfo.packageType)) {
        }
    }
}
