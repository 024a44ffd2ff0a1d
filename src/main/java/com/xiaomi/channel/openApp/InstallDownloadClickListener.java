/*
 * Starts downloading the owner's app when a dialog's button is clicked. After closing the dialog
 * it checks for the SD card and, if there is none, only shows a toast. Otherwise it queues a
 * network task keyed by the app id, with a zip target under Constants.htmlDir and the small-files
 * host map, and then asks OpenAppManager to refresh.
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

/**
 * Click handler for a dialog's download button. It reads the app id, download URL and adapter
 * context through the owning RecentAppClickListener, so that owner must already hold them when the
 * click fires.
 */
class InstallDownloadClickListener implements View.OnClickListener {
    final Dialog dialog;
    final RecentAppClickListener owner;

    InstallDownloadClickListener(RecentAppClickListener owner, Dialog dialog) {
	this.owner = owner;
        this.dialog = dialog;
    }
    
	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, so it closes whether the download starts or the
		// missing-card toast is shown.
		dialog.dismiss();
            if (CommonUtils.isSdCardMissing()) {
                // The toast uses the adapter's context, so the owner must hold an adapter as well
                // as appInfo, even when no download starts.
                Toast.makeText(
                        owner.adapter.context,
                        owner.adapter.context.getString(R.string.app_need_sdcard_to_install),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The app id passed below as the task key is the key MiWorldOpenAppAdapter uses
                // with hasTask and setStateListener to find this download again while it runs.
                MyLog.info("download url = " + owner.appInfo.downloadUrl);
                // The file is saved under htmlDir as "<appId>.zip", so two downloads of the same
                // app share one target path.
                AppGlobals.networkManager.startTask(
                        owner.appInfo.appId,
                        owner.appInfo.downloadUrl,
                        Constants.htmlDir + "/" + owner.appInfo.appId + ".zip",
                        null, true, true, false, HostManager.getHostMap(
                                owner.adapter.context, HostGroup.SMALL_FILES), null);
                // Refresh runs right after the download is queued, not when it finishes.
                OpenAppManager.refresh(owner.adapter.context);
            }
	}

}
