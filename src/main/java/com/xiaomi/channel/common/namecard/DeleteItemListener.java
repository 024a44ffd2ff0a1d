/*
 * A dialog button listener that keeps the activity and one item from construction and, on a click,
 * hands both to NameCardActivity.access$4700.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

/**
 * Removes the confirmed item by sending its list without it.
 */
class DeleteItemListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;
    final CardKey item;

    DeleteItemListener(NameCardActivity activity, CardKey item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any button this listener is attached to triggers
        // the removal.
        NameCardActivity.access$4700(activity, item);
    }
}
