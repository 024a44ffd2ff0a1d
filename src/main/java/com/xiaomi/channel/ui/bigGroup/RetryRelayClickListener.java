/*
 * Retry button of a dialog, which starts group VoIP again with the model's peer id and null for
 * both other arguments.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.DialogInterface;

class RetryRelayClickListener implements DialogInterface.OnClickListener {

    RetryRelayClickListener(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.startGroupVoip(activity.voipDataModel.peerId, null, null);

    }
}
