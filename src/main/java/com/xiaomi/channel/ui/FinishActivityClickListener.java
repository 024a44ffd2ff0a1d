/*
 * Finishes the activity owned by the given MiidPasswordRequestTask with RESULT_OK when the dialog
 * button is pressed.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final MiidPasswordRequestTask owner;

    FinishActivityClickListener(MiidPasswordRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result is set before finish so that the caller receives RESULT_OK.
        owner.activity.setResult(Activity.RESULT_OK);
        owner.activity.finish();
    }
}
