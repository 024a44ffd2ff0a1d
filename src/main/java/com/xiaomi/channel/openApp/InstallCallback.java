/*
 * Finishes an install once the network task reports completion. It records the app as installed
 * and adds it to the installed-app list for the context. For incr packages it unpacks the
 * response, and then it asks OpenAppManager to refresh.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.common.network.NetworkCallback;

class InstallCallback implements NetworkCallback {
    final OpenAppAdapter adapter;
    final OpenAppInfo appInfo;

    InstallCallback(OpenAppAdapter adp, OpenAppInfo info) {
        adapter = adp;
        appInfo = info;
    }

    @Override
    public void onComplete(String response) {
        OpenAppUtils.recordInstall(appInfo.appId);
        WifiMessage.OpenAppList.addInstalledApp(adapter.owner.context, appInfo.appId);
        if ("incr".equals(appInfo.packageType)) {
            OpenAppUtils.unpackApp(response, appInfo);
        }
        OpenAppManager.refresh(adapter.owner.context);
    }
}
