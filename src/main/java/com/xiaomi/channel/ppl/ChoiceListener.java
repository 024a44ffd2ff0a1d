/*
 * Records the item picked in a choice dialog into the shared ActionParams. ResendConfirmListener
 * later reads that value as selectedValue.
 */
package com.xiaomi.channel.ppl;

import android.content.DialogInterface;

import com.xiaomi.channel.common.network.ActionParams;

final class ChoiceListener implements DialogInterface.OnClickListener {
    private final ActionParams message;
    private final String[] items;
    final PPLComposeActivity activity;

    ChoiceListener(PPLComposeActivity activity, ActionParams message, String[] items) {
        this.activity = activity;
        this.message = message;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the clicked row, so items must hold the dialog's entries in the
        // same order.
        message.selectedValue = items[which];
    }

}
