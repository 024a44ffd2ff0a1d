/*
 * Deletes one app's unpacked directory on a background thread. It then dismisses the progress
 * dialog that AppActionClickListener showed and refreshes the app list through OpenAppManager.
 */
package com.xiaomi.channel.openApp;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class UninstallAppTask extends AsyncTask<Void, Void, Void> {
    final AppActionClickListener listener;
    final ProgressDialog progressDialog;

    UninstallAppTask(AppActionClickListener listener, ProgressDialog progressDialog) {
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void ... voids) {
        // Only the app's folder under Constants.htmlDir is removed; deleteAppDir does nothing when
        // that folder is absent.
        OpenAppUtils.deleteAppDir(listener.openAppInfo.appId);
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
        // 进度条隐藏，刷新列表
        OpenAppManager.refresh(listener.context);
    }
}
