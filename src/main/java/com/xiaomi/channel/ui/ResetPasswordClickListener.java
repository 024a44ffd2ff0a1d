/*
 * Click handler that starts ResetPasswordActivity from the logoff dialog's own context; this
 * handler does not dismiss the dialog.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {
    final LogoffDialog dialog;

    ResetPasswordClickListener(LogoffDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.getContext().startActivity(new Intent(dialog.getContext(), ResetPasswordActivity.class));
    }
}
