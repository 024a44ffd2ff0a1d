/*
 * Resumes a paused download when its row is tapped, and first reattaches the install callback so
 * the resumed task reports its completion to it.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.NetworkCallback;
import com.xiaomi.channel.openApp.OpenAppInfo;
import com.xiaomi.channel.openApp.OpenAppManager;

class AppItemClickListener implements View.OnClickListener {
    final NetworkCallback callback;
    final OpenAppInfo app;
    final AppListAdapter adapter;

    AppItemClickListener(AppListAdapter adapter, OpenAppInfo app, NetworkCallback callback) {
        super();
        this.adapter = adapter;
        this.app = app;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // The state listener is registered before resuming, so the resumed task's completion
        // reaches the callback.
        AppGlobals.networkManager.setStateListener(this.app.appId, this.callback);
        AppGlobals.networkManager.resumeTask(this.app.appId);
        OpenAppManager.refresh(this.adapter.activity.context);
    }
}
