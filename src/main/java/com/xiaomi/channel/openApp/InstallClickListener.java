/*
 * Decides what tapping an app tile does, based on the app's package type and the download state
 * held by the shared network manager. An app with no package type opens directly. An app that
 * already has a task gets one of three results: a "please wait" toast, an SD card warning, or a
 * resumed download. An "incr" app with an upgrade shows a confirm dialog whose buttons use
 * DownloadConfirmListener and CancelDialogListener. Without an upgrade, it opens locally if
 * already downloaded. Those two listeners read this object's activity, appInfo, callback,
 * progressCallback and adapter fields.
 */
package com.xiaomi.channel.openApp;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

class InstallClickListener implements View.OnClickListener {
    final Activity activity;
    final OpenAppInfo appInfo;
    final NetworkCallback callback;
    final TextView titleView;
    final TransferListener progressCallback;
    final MiWorldOpenAppAdapter adapter;
    final OpenAppItem item;

    InstallClickListener(
            MiWorldOpenAppAdapter adapter, OpenAppInfo appInfo, Activity activity,
            NetworkCallback callback, TextView titleView, OpenAppItem item,
            TransferListener progressCallback) {
        this.adapter = adapter;
        this.appInfo = appInfo;
        this.activity = activity;
        this.callback = callback;
        this.titleView = titleView;
        this.item = item;
        this.progressCallback = progressCallback;
    }

    @Override
    public void onClick(View view) {
        // The empty type check comes first, so such apps are opened even if a task exists for
        // their id.
        if (TextUtils.isEmpty(appInfo.packageType)) {
            OpenAppUtils.openApp(adapter.activity, "", "", "m", appInfo.appId);
        } else if (AppGlobals.networkManager.hasTask(appInfo.appId)) {
            if (AppGlobals.networkManager.isRunning(appInfo.appId)
                    || AppGlobals.networkManager.isWaiting(appInfo.appId)) {
                Toast.makeText(adapter.activity, R.string.me_downloading_please_wait,
                        Toast.LENGTH_SHORT).show();
            } else if (CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(activity, activity.getString(
                        R.string.app_need_sdcard_to_install), Toast.LENGTH_SHORT).show();
            } else {
                // This tile's completion callback is attached to the existing task before it is
                // resumed. The title then switches to the downloading text.
                AppGlobals.networkManager.setStateListener(appInfo.appId, callback);
                AppGlobals.networkManager.resumeTask(appInfo.appId);
                titleView.setText(R.string.app_downloading);
            }
        } else if ("incr".equals(appInfo.packageType)) {
            if (CommonUtils.isSdCardUnavailable()) {
                Toast.makeText(activity, activity.getString(
                        R.string.app_need_sdcard_to_use), Toast.LENGTH_SHORT).show();
            } else {
                // With an upgrade available, the user must confirm in a dialog. The download only
                // starts from DownloadConfirmListener.
                if (appInfo.isUpgraded()) {
                    MyLog.debug("UPDATE app has Update!! name = " + appInfo.appName);
                    LayoutInflater li = activity.getLayoutInflater();
                    View dialogView = li.inflate(
                            R.layout.install_or_update_dialog, null, false);
                    ((ImageView) dialogView.findViewById(R.id.icon)).setImageDrawable(item.icon);
                    ((TextView) dialogView.findViewById(R.id.app_name)).setText(item.title);
                    ((TextView) dialogView.findViewById(R.id.app_size)).setText("(" + appInfo.size + ")");
                    ((TextView) dialogView.findViewById(R.id.app_desc)).setText(appInfo.appDesc);
                    Dialog dialog = new Dialog(adapter.activity, R.style.Theme_EmptyDialog);
                    dialog.setContentView(dialogView);
                    LinearLayout container = (LinearLayout) dialog.findViewById(R.id.container);
                    ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                    // Converts 280 dp to pixels: density 2.0 gives 560 px and density 1.5 gives
                    // 420 px.
                    layoutParams.width = (int) (280
                            * (adapter.activity.getResources().getDisplayMetrics().density));
                    container.setLayoutParams(layoutParams);
                    // Both listeners get this object and the dialog, so they can close it and
                    // reach the app's download data.
                    dialogView.findViewById(R.id.download).setOnClickListener(new DownloadConfirmListener(this, dialog));
                    dialogView.findViewById(R.id.cancel).setOnClickListener(new CancelDialogListener(this, dialog));
                    dialog.show();
                } else {
                    // Without an upgrade, the app opens from local storage only if it is already
                    // downloaded. Otherwise the tap does nothing.
                    if (OpenAppUtils.isAppDownloaded(adapter.activity, appInfo)) {
                        OpenAppUtils.openLocalApp(adapter.activity, "", "",
                                "m", appInfo.appId, "");
                    }
                }
            }
        } else if ("full".equals(appInfo.packageType)) {

        }
    }
}
