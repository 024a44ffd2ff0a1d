/*
 * Positive button of the quit dialog, which leaves the VoIP call and then closes the chat, in that
 * order.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.DialogInterface;

class QuitDialogListener implements DialogInterface.OnClickListener {

    QuitDialogListener(final MucComposeMessageActivity activity){
        this.activity = activity;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.quitVoip();
        activity.finishChat();
    }
}
