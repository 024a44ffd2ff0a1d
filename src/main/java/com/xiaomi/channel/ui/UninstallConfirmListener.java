/*
 * Runs when the user confirms removal in the uninstall dialog. It shows a progress dialog that
 * neither the back key nor an outside touch can dismiss, then starts UninstallTask, which
 * dismisses that dialog once the app directory is deleted.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.xiaomi.channel_mface.R;

class UninstallConfirmListener implements DialogInterface.OnClickListener {
    final AppActionClickListener parent;

    UninstallConfirmListener(AppActionClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog progressDialog = new ProgressDialog(this.parent.adapter.activity.context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.parent.adapter.activity.context.getString(R.string.app_uninstalling_please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new UninstallTask(this, progressDialog).execute(new Void[0]);
    }
}
