/*
 * Dialog button handler that wipes the handwriting screen. It clears the graffiti view and empties
 * the text input of the activity reached through the owning submit listener.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

class ClearClickListener implements android.content.DialogInterface.OnClickListener {
    final HandWriteSubmitClickListener owner;

    ClearClickListener(HandWriteSubmitClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.activity.graffitiView.clear();
        this.owner.activity.textInput.setText("");
    }
}
