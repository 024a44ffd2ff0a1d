/*
 * Closes the install or update dialog when its cancel button is clicked, with no other action.
 */
package com.xiaomi.channel.openApp;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
    final InstallClickListener installClick;
    final Dialog dialog;

    CancelDialogListener(InstallClickListener installClick, Dialog dialog) {
        this.installClick = installClick;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
