/*
 * Opens a new smiley panel on each click, bound to the dialog's input view, and keeps it in
 * smileyPanel so the dialog holds the latest one.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.smiley.SmileyDialog;

class SmileyClickListener implements View.OnClickListener {
    final FloatInputDialog dialog;

    SmileyClickListener(FloatInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.smileyPanel = new SmileyDialog(
                this.dialog.activity, this.dialog.inputView);
        this.dialog.smileyPanel.show();
    }
}
