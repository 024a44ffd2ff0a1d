/*
 * Dismisses the held dialog whenever the view this listener is attached to is clicked.
 */
package com.xiaomi.channel.common.utils;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    DismissClickListener(Dialog dialog) { super(); this.dialog = dialog; }
    public void onClick(View view) { this.dialog.dismiss(); }
    final Dialog dialog;
}
