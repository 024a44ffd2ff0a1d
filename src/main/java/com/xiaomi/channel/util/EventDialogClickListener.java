/*
 * Dialog button handler that fires the given IEvent with an empty Void array, if one was supplied,
 * and then always cancels the dialog, so a null event still closes it.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;

import com.xiaomi.channel.ui.bigGroup.IEvent;

final class EventDialogClickListener implements DialogInterface.OnClickListener {
    final IEvent event;

    EventDialogClickListener(IEvent callbackEvent) {
        this.event = callbackEvent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.event != null) {
            this.event.handleEvent(new Void[0]);
        }
        dialog.cancel();
    }
}
