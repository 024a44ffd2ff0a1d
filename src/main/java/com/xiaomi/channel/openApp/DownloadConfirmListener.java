/*
 * Handles the download button in the update dialog that InstallClickListener builds. The dialog is
 * always dismissed first. The listener then either warns that an SD card is needed, or queues the
 * package download through the shared network manager and refreshes the open app state. All
 * download inputs are read from the InstallClickListener that created it.
 */
package com.xiaomi.channel.openApp;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

class DownloadConfirmListener implements View.OnClickListener {
    final InstallClickListener installClick;
    final Dialog dialog;

    DownloadConfirmListener(InstallClickListener installClick, Dialog dialog) {
        this.installClick = installClick;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(installClick.activity,
                    installClick.activity.getString(R.string.app_need_sdcard_to_install),
                    Toast.LENGTH_SHORT).show();
        } else {
            MyLog.debug("download url = " + installClick.appInfo.downloadUrl);
            // The task is keyed by app id, the same key InstallClickListener passes to hasTask,
            // isRunning and resumeTask. The archive is saved as htmlDir/<appId>.zip, so app id 42
            // gives htmlDir/42.zip. Progress goes to the TransferListener and the result to the
            // NetworkCallback.
            AppGlobals.networkManager.startTask(installClick.appInfo.appId, installClick.appInfo.downloadUrl,
                    Constants.htmlDir + "/" + installClick.appInfo.appId + ".zip", installClick.progressCallback,
                    true, true, false, HostManager.getHostMap(
                            installClick.adapter.activity, HostGroup.SMALL_FILES), installClick.callback);
            Toast.makeText(installClick.adapter.activity, "开始下载", Toast.LENGTH_SHORT).show();
            // Refresh runs as soon as the task is queued, before the download finishes.
            // DownloadResultCallback refreshes again when it completes.
            OpenAppManager.refresh(installClick.adapter.activity);
        }
    }
}
