/*
 * Click listener that dismisses the dialog it was built with, whichever view was clicked.
 */
package com.xiaomi.channel.util;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    final Dialog dialog;
}
