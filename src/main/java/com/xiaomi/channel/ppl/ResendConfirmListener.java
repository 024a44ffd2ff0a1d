/*
 * On confirmation, records a statistic action and resends the message through
 * PPLComposeActivity.resendMessage. It passes the ActionParams' selectedValue as it stands at
 * click time, which ChoiceListener sets when an item is picked.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

import com.xiaomi.channel.common.network.ActionParams;
import com.xiaomi.channel.util.MiliaoStatistic;

final class ResendConfirmListener implements DialogInterface.OnClickListener {
    private final ActionParams message;
    private final long messageId;
    final PPLComposeActivity activity;

    ResendConfirmListener(PPLComposeActivity activity, long messageId, ActionParams message) {
        this.activity = activity;
        this.messageId = messageId;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // resend
        MiliaoStatistic.recordAction(activity, 2348);

        PPLComposeActivity.resendMessage(activity, messageId,
                message.selectedValue);
    }

}
