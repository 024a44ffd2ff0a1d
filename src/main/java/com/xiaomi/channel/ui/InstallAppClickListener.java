/*
 * Starts installing an open app picked in a message dialog. On click it always dismisses the
 * dialog, and without an SD card it only shows a toast. Otherwise it starts a network task that
 * saves the app's download URL as <appId>.zip under Constants.htmlDir, using the small-files host
 * map. It then toasts that the download began, refreshes OpenAppManager, and opens an
 * OpenAppDialog for the message address.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

class InstallAppClickListener implements View.OnClickListener {
  final MessageListItem listItem;
  final Dialog dialog;
  final OpenAppInfo app;
  final MessageItem message;
  
  InstallAppClickListener(MessageListItem listItem,
      Dialog dialog, OpenAppInfo app, MessageItem message) {
    this.listItem = listItem;
    this.dialog = dialog;
    this.app = app;
    this.message = message;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
    if (CommonUtils.isSdCardMissing()) {
      // A duration of 0 is the value of Toast.LENGTH_SHORT.
      Toast.makeText(listItem.context, listItem.context.getString(R.string.app_need_sdcard_to_install), 0)
          .show();
    } else {
      MyLog.info("download url = " + app.downloadUrl);
      // The task id is the appId, the same value used to name the saved zip file.
      AppGlobals.networkManager.startTask(app.appId, app.downloadUrl,
          Constants.htmlDir + "/" + app.appId + ".zip", null, true, true,
          false, HostManager.getHostMap(listItem.context, HostGroup.SMALL_FILES),
          null);
      Toast.makeText(listItem.context, "开始下载", Toast.LENGTH_SHORT).show();
      OpenAppManager.refresh(listItem.context);

      // The list item's context must be an Activity for this cast. The dialog is built for the
      // node of the message address, updated, then loaded and shown.
      OpenAppDialog openAppDialog = new OpenAppDialog(
          (Activity) listItem.context, "t", JIDUtils.getNode(message.address), "", true);
      openAppDialog.updateItems(0, null);
      openAppDialog.loadAndShow();
    }
  }
}
