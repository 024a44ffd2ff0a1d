/*
 * Positive button of the exit dialog, which first leaves the VoIP call and then leaves the group.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.DialogInterface;

class ExitDialogPositiveListener implements DialogInterface.OnClickListener {
    ExitDialogPositiveListener(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The call is quit before exitGroup runs.
        activity.quitVoip();
        activity.exitGroup();
    }
}
