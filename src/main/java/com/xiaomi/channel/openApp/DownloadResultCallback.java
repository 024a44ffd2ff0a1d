/*
 * Runs when an app package download finishes. It records the install, updates the app's row in the
 * stored open app list, unpacks the returned data for "incr" packages, and then refreshes the open
 * app manager.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.common.network.NetworkCallback;

class DownloadResultCallback implements NetworkCallback {
    final OpenAppInfo appInfo;
    final MiWorldOpenAppAdapter adapter;

    DownloadResultCallback(MiWorldOpenAppAdapter adapter, OpenAppInfo appInfo) {
        this.adapter = adapter;
        this.appInfo = appInfo;
    }

    @Override
    public void onComplete(String data) {
        OpenAppUtils.recordInstall(appInfo.appId);
        WifiMessage.OpenAppList.updateApp(adapter.activity, appInfo.appId);
        if ("incr".equals(appInfo.packageType)) {
            // The completion data from the network layer goes straight to unpackApp. Other package
            // types are not unpacked.
            OpenAppUtils.unpackApp(data, appInfo);
        }
        OpenAppManager.refresh(adapter.activity);
    }
}
