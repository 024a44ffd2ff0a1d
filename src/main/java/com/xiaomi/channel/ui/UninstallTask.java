/*
 * Deletes the confirmed app's directory off the UI thread. Then, back on the UI thread, it
 * dismisses the progress dialog and refreshes OpenAppManager so the list reflects the removal.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.openApp.OpenAppUtils;

class UninstallTask extends AsyncTask<Void, Void, Void> {
    final ProgressDialog progressDialog;
    final UninstallConfirmListener parent;

    UninstallTask(UninstallConfirmListener parent, ProgressDialog progressDialog) {
        super();
        this.parent = parent;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void[] infos) {
        return this.uninstallApp(infos);
    }

    protected Void uninstallApp(Void[] args) {
        // parent.parent is the AppActionClickListener, whose app was captured when its row was
        // bound.
        OpenAppUtils.deleteAppDir(this.parent.parent.app.appId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        this.onUninstalled(result);
    }

    protected void onUninstalled(Void result) {
        this.progressDialog.dismiss();
        OpenAppManager.refresh(this.parent.parent.adapter.activity.context);
    }
}
