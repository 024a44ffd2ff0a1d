/*
 * Positive-button handler for the clear dialog. It empties the activity's wallEditInput, reached
 * through the click listener that built the dialog, whichever button index is reported.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class ClearConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ClearTextClickListener owner;

    ClearConfirmListener(ClearTextClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        owner.activity.wallEditInput.setText("");

    }
}
