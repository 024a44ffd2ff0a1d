/*
 * Runs when a download completes. For an upgrade it first removes the old app directory and its
 * stored list entry, then unpacks incremental packages from the result and refreshes
 * OpenAppManager.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.common.network.NetworkCallback;
import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.openApp.OpenAppUtils;

class AppInstallCallback implements NetworkCallback {
    final OpenAppInfo app;
    final AppListAdapter adapter;
    final boolean syncOnSuccess;

    AppInstallCallback(AppListAdapter adapter, boolean syncOnSuccess, OpenAppInfo app) {
        super();
        this.adapter = adapter;
        this.syncOnSuccess = syncOnSuccess;
        this.app = app;
    }

    @Override
    public void onComplete(String result) {
        // syncOnSuccess is the adapter's upgradable flag, so only updates clear the previous
        // install; a first install skips this step.
        if(this.syncOnSuccess) {
            OpenAppUtils.deleteAppDir(this.app.appId);
            WifiMessage.OpenAppList.delete(this.adapter.activity.context, this.app.appId);
        }

        if("incr".equals(this.app.packageType)) {
            // Only incremental packages are unpacked, and the result string is passed on as the
            // network task returned it.
            OpenAppUtils.unpackApp(result, this.app);
        }

        OpenAppManager.refresh(this.adapter.activity.context);
    }
}
