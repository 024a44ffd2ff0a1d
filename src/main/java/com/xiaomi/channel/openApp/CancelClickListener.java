/*
 * Closes the install or update dialog it was built with when the cancel button is tapped, and
 * changes nothing else.
 */
package com.xiaomi.channel.openApp;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ItemClickListener parent;
    final Dialog dialog;

    CancelClickListener(ItemClickListener par, Dialog dlg) {
        parent = par;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
