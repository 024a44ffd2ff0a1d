/*
 * Runs when the user confirms the update dialog. It closes the dialog, and if the SD card is
 * usable it starts a network task keyed by the app id that writes to a zip in Constants.htmlDir.
 * The task is given the parent listener's progress and install callbacks, then a toast is shown
 * and OpenAppManager is refreshed.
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

class DownloadClickListener implements View.OnClickListener {
    final ItemClickListener parent;
    final Dialog dialog;

    DownloadClickListener(ItemClickListener par, Dialog dlg) {
        parent = par;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it closes even when the SD card check fails.
        dialog.dismiss();
        if (CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(
                    parent.adapter.owner.context,
                    parent.adapter.owner.context
                            .getString(R.string.app_need_sdcard_to_install),
                    Toast.LENGTH_SHORT).show();
        } else {
            MyLog.debug("download url = " + parent.appInfo.downloadUrl);
            // The target is htmlDir, a slash, the app id and .zip. Hosts come from the SMALL_FILES
            // group for the owner's context.
            AppGlobals.networkManager.startTask(parent.appInfo.appId,
                    parent.appInfo.downloadUrl, Constants.htmlDir + "/"
                            + parent.appInfo.appId + ".zip",
                    parent.progressCallback, true, true, false,
                    HostManager
                            .getHostMap(parent.adapter.owner.context,
                                    HostGroup.SMALL_FILES), parent.callback);
            Toast.makeText(parent.adapter.owner.context, "开始下载",
                    Toast.LENGTH_SHORT).show();
            OpenAppManager.refresh(parent.adapter.owner.context);
        }
    }
}
