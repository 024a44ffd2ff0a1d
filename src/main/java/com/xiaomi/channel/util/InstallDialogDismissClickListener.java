/*
 * A click listener that closes the dialog given to its constructor, so any view it is attached to
 * works as a dismiss button.
 */
package com.xiaomi.channel.util;

import android.app.Dialog;
import android.view.View;

final class InstallDialogDismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    InstallDialogDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
