/*
 * OK handler of the clear-confirmation dialog. It empties the feedback activity's input field,
 * which it reaches through the owning WallClearClickListener.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class WallClearConfirmListener implements DialogInterface.OnClickListener {

    final WallClearClickListener owner;

    WallClearConfirmListener(WallClearClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.inputView.setText("");
    }

}
